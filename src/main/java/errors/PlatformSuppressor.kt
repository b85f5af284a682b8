/*
 * Offers a platform hook for attaching suppressed exceptions and a default random source.
 * addSuppressed calls Throwable.addSuppressed reflectively when the lookup found it, and otherwise
 * does nothing. The shared instance is a SuppressedExceptionStrategy, which can override these
 * open methods.
 */
package errors

import app.random2.IntSource
import app.random2.ThreadLocalRandomSource
import java.lang.reflect.Method
import util.compat.SuppressedExceptionStrategy

internal open class PlatformSuppressor {

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        MethodLookup.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createDelegate(): IntSource {
        return ThreadLocalRandomSource()
    }

    /** The platform's default random source. */
    fun defaultRandom(): IntSource = createDelegate()

    companion object {
        /** The implementation for this platform: Android has addSuppressed from SDK 19 on. */
        @JvmField
        val instance: PlatformSuppressor = SuppressedExceptionStrategy()
    }

    object MethodLookup {
        @JvmField
        val addSuppressedMethod: Method? = run {
            val methods = Throwable::class.java.methods
            val addSuppressed = methods
                .asSequence()
                .filter { it.name == "addSuppressed" }
                .firstOrNull { it.parameterTypes.singleOrNull() == Throwable::class.java }
            val getSuppressed = methods
                .asSequence()
                .firstOrNull { it.name == "getSuppressed" }
            addSuppressed
        }
    }
}
