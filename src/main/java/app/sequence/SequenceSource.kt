package app.sequence

/**
 * Wraps this iterator as a sequence.
 */
public fun <T> Iterator<T>.asSequence(): Sequence<T> {
    // Elements pass through unchanged, so casting back to Sequence<T> keeps their types.
    val sequence = IteratorSequence(this as Iterator<Any?>) as Sequence<T>
    return if (sequence !is ConstrainedOnceSequence<*>) ConstrainedOnceSequence(sequence) else sequence
}
