package app.sequence

/**
 * Exposes a [sequence] as an [Iterable].
 */
public class SequenceIterable(private val sequence: Sequence<Any?>) : Iterable<Any?> {
    /**
     * Each call asks the sequence anew, so repeat iteration works only if the sequence allows it.
     */
    override fun iterator(): Iterator<Any?> = sequence.iterator()
}
