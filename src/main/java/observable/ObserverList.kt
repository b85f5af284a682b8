package observable

import android.os.Handler
import android.os.Looper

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

    /**
     * Publishes value later on the main thread, from any thread.
     */
    fun postValue(value: T) {
        Handler(Looper.getMainLooper()).post { publish(value) }
    }

}
