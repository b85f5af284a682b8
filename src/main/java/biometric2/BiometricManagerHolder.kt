/*
 * Holds the application context and builds a BiometricManager from it lazily, on first access.
 */
package biometric2

import android.content.Context
import androidx.biometric.BiometricManager

class BiometricManagerHolder(context: Context) {
    private val appContext = context.applicationContext
    private val lazyManager by lazy {
        BiometricManager.from(appContext)
    }
}
