/*
 * Wraps a Java Class; equality and hashing delegate to it, and toString notes that Kotlin
 * reflection is unavailable.
 */
package reflection

internal class ClassReference(val jClass: Class<*>) : ClassHolder {
    override fun equals(other: Any?) = other is ClassReference && jClass == other.jClass

    override fun hashCode() = jClass.hashCode()

    override fun toString() = jClass.toString() + " (Kotlin reflection is not available)"

    override fun getJavaClass(): Class<*> = jClass
}
