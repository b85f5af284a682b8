/*
 * Applies transformer lazily, once per next call. hasNext never calls it and delegates to the
 * source iterator.
 */
package app.sequence

public class MappingSequence<T, R> constructor(
    private val source: Sequence<T>,
    private val transformer: (T) -> R
) : Sequence<R> {
    override fun iterator(): Iterator<R> = object : Iterator<R> {
        val iterator = source.iterator()
        override fun next(): R = transformer(iterator.next())
        override fun hasNext(): Boolean = iterator.hasNext()
    }
}
