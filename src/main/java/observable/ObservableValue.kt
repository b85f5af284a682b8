/*
 * Stores the last published value, then passes each publish on to an ObserverList.
 */
package observable

class ObservableValue<T> : Publisher<T> {
    var value: T? = null

    val notifier: Publisher<T> = ObserverList()

    @Synchronized
    override fun publish(value: T) {
        this.value = value
        notifier.publish(value)
    }
}
