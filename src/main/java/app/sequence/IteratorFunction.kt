/*
 * Returns the iterable's own iterator. FlatMapSequence casts it to its element types.
 */
package app.sequence

public object IteratorFunction : (Iterable<Any?>) -> Iterator<Any?> {
    override fun invoke(p1: Iterable<Any?>): Iterator<Any?> = p1.iterator()
}
