/*
 * Holds a single compile-time constant, BEGIN, set to zero.
 */
package biometric

interface LoginConstants {

    companion object {
        const val BEGIN = 0
    }
}
