package app.sequence

/**
 * Returns a sequence of [transform] applied to each element.
 */
public fun <T, R> Sequence<T>.map(transform: (T) -> R): Sequence<R> {
    return MappingSequence(this, transform)
}

public fun <T> Sequence<T>.toList(): List<T> {
    return with(ArrayList<T>()) {
        // Reads the sequence once from start to end, and an empty sequence gives an empty list.
        this@toList.forEach {
            add(it)
        }
        toList()
    }
}
