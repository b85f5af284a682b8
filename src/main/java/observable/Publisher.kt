package observable

/**
 * Takes a value and passes it on to whoever listens.
 */
interface Publisher<T> {
    fun publish(value: T)
}
