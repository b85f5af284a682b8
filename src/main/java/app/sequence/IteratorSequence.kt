package app.sequence

/**
 * A sequence that hands out the given [iterator].
 */
public class IteratorSequence(private val iterator: Iterator<Any?>) : Sequence<Any?> {
    /**
     * Every call returns the same iterator, so a second pass sees only what the first left.
     */
    override fun iterator(): Iterator<Any?> = iterator
}
