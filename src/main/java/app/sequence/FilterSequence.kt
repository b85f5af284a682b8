/*
 * Lazily keeps the source elements for which predicate returns true, since sendWhen is fixed at
 * true.
 */
package app.sequence

/**
 * Yields the elements of [source] that match [predicate].
 */
public class FilterSequence<T> constructor(
    private val source: Sequence<T>,
    private val predicate: (T) -> Boolean
) : Sequence<T> {
    private val sendWhen: Boolean = true

    override fun iterator(): Iterator<T> = object : Iterator<T> {
        val iterator = source.iterator()

        // -1 means no unprocessed item
        // 0 means end reached
        // 1 means unprocessedItem set
        private var nextState: Int = -1
        private var nextItem: T? = null

        // Pulls elements until one matches and caches it. For example, with source 1, 2, 3 and an
        // even-test, hasNext consumes 1 and 2 and caches 2, and the following next returns it
        // without touching the source.
        private fun calcNext() {
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (predicate(item) == sendWhen) {
                    nextItem = item
                    nextState = 1
                    return
                }
            }
            nextState = 0
        }

        override fun next(): T {
            if (nextState == -1)
                calcNext()

            if (nextState == 0)
                throw NoSuchElementException()
            // The state, not null-ness, marks a cached item, so null elements pass through
            // correctly.
            val result: T = nextItem as T
            nextItem = null
            nextState = -1
            return result
        }

        override fun hasNext(): Boolean {
            if (nextState == -1)
                calcNext()
            return nextState == 1
        }
    }
}
