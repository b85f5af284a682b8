/*
 * Flattens lazily. Each source element is transformed, and the result is iterated through
 * IteratorFunction, so each R is expected to be an Iterable of E.
 */
package app.sequence

/**
 * Flattens the iterables produced by [transformer] for each element of [source].
 */
public class FlatMapSequence<T, R, E> constructor(
    private val source: Sequence<T>,
    private val transformer: (T) -> R
) : Sequence<E> {
    @Suppress("UNCHECKED_CAST")
    private val iteratorFunction: (R) -> Iterator<E> = IteratorFunction as (R) -> Iterator<E>

    override fun iterator(): Iterator<E> = FlatMapIterator(this)

    class FlatMapIterator<T, R, E>(val owner: FlatMapSequence<T, R, E>) : Iterator<E> {
        val sourceIterator = owner.source.iterator()
        var currentIterator: Iterator<E>? = null

        // Returns true only with a currentIterator that has an element. Exhausted iterators are
        // dropped and empty inner results are skipped. For inner lists [] then [a, b], the first
        // is passed over and a comes next. Calling hasNext may pull source elements.
        private fun advance(): Boolean {
            currentIterator?.run { if (!hasNext()) currentIterator = null }
            while (currentIterator == null) {
                if (!sourceIterator.hasNext()) return false
                val element = sourceIterator.next()
                val transformed: R = owner.transformer(element)
                val newIterator = owner.iteratorFunction(transformed)
                if (newIterator.hasNext()) {
                    currentIterator = newIterator
                    break
                }
            }
            return true
        }

        override fun next(): E {
            if (!advance()) throw NoSuchElementException()
            return currentIterator!!.next()
        }

        override fun hasNext(): Boolean = advance()
    }
}
