package app.sequence

/**
 * A sequence that can drop a number of its leading elements without stacking another sequence on
 * top of itself.
 */
public interface DropTakeSequence<T> : Sequence<T> {
    public fun drop(n: Int): Sequence<T>
}
