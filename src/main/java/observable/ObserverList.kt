package observable

/**
 * Each callback runs on the publishing thread while the set's lock is held.
 */
internal class ObserverList<T> : Publisher<T> {
    val observers = mutableSetOf<(T) -> Unit>()

    override fun publish(value: T) {
        synchronized(observers) {
            observers.forEach { it(value) }
        }
    }

}
