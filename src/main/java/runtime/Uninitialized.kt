package runtime

/** Marks a lazy value that has not been computed yet (null may be a computed value). */
internal object Uninitialized
