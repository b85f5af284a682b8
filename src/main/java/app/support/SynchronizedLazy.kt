/*
 * Lazy value that uses double-checked locking on this instance. The first read runs the
 * initializer under the lock, then publishes the result through a volatile field; later reads skip
 * the lock.
 */
package app.support

import runtime.Uninitialized
import java.io.Serializable

class SynchronizedLazy<out T>(initializer: () -> T) : Lazy<T>, Serializable {
	private var initializer: (() -> T)? = initializer

	@Volatile
	private var _value: Any? = Uninitialized

	private val lock: Any = this

	override val value: T
		get() {
			val value = _value // prevents repeated volatile access in cast
			if (value !== Uninitialized) {
				@Suppress("UNCHECKED_CAST")
				return value as T
			}

			return synchronized(lock) {
				// Checks again under the lock, because another thread may have stored the value
				// between the first check and taking the lock.
				val value2 = _value
				if (value2 !== Uninitialized) {
					@Suppress("UNCHECKED_CAST")
					value2 as T
				}
				else {
					val typedValue = initializer!!()
					_value = typedValue
					// The initializer is dropped only after a successful run; if it throws, _value
					// stays Uninitialized and the next read retries.
					initializer = null
					typedValue
				}
			}
		}

	override fun isInitialized(): Boolean = _value !== Uninitialized

	override fun toString(): String =
		if (_value !== Uninitialized) value.toString() else "Lazy value not initialized yet."

}
