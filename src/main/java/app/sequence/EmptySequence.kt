/*
 * Shared empty sequence. Dropping any number of elements still yields nothing, so drop returns
 * itself.
 */
package app.sequence

/**
 * A sequence without elements.
 */
public object EmptySequence : Sequence<Any?>,
        DropTakeSequence<Any?> {
    override fun iterator(): Iterator<Any?> = emptySequence<Any?>().iterator()
    override fun drop(n: Int): Sequence<Any?> = this
}
