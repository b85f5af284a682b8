/*
 * Skips a fixed number of leading elements lazily, so nothing is consumed until the iterator's
 * first hasNext or next call.
 */
package app.sequence

/**
 * A sequence that skips the first [count] elements of [source].
 */
public class DropSequence<T> constructor(
    private val source: Sequence<T>,
    private val count: Int
) : Sequence<T>, DropTakeSequence<T> {
    init {
        require(count >= 0) { "count must be non-negative, but was $count." }
    }

    override fun drop(n: Int): Sequence<T> {
        // Merges chained drops into one. For example, count 3 followed by drop(2) gives count 5 on
        // the same source. If the sum overflows Int to a negative value, this sequence is wrapped
        // instead.
        val newCount = count + n
        return if (newCount < 0) DropSequence(
            this,
            n
        ) else DropSequence(
            source,
            newCount
        )
    }

    override fun iterator(): Iterator<T> = object : Iterator<T> {
        val iterator = source.iterator()
        var left = count

        private fun drop() {
            while (left > 0 && iterator.hasNext()) {
                iterator.next()
                left--
            }
        }

        override fun hasNext(): Boolean {
            drop()
            return iterator.hasNext()
        }

        override fun next(): T {
            drop()
            return iterator.next()
        }
    }
}
