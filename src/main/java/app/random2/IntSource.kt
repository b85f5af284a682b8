/*
 * Abstracts a source of ints whose shared default comes from the platform implementation; the
 * serializable variant holds no state and forwards every call to that default.
 */
package app.random2

import errors.PlatformSuppressor as PlatformImplementations
import java.io.Serializable

abstract class IntSource {
    abstract fun nextInt(): Int
    companion object {
        val source: IntSource = PlatformImplementations.instance.defaultRandom()
        val serializableSource = SerializableIntSource()
    }

    class SerializableIntSource : IntSource(), Serializable {
        override fun nextInt(): Int = source.nextInt()
    }
}
