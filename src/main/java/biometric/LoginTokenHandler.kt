/*
 * Holds the dependencies that login-token work needs, including a suspending activity supplier,
 * and deletes an authority's stored login-token preferences.
 */
package biometric

import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import app.api.sequencer.LoginApiResponse
import kotlinx.coroutines.CoroutineScope
import logintoken.LoginDialog

class LoginTokenHandler(
    context: Context,
    val coroutineScope: CoroutineScope,
    val preferences: SharedPreferences,
    val activityProvider: suspend () -> AppCompatActivity,
) {
    val appContext: Context = context.applicationContext

    fun clearStoredData(loginApiResponse: LoginApiResponse) {
        preferences.edit {
            val key = LoginDialog.keyFor(loginApiResponse.authority)
            remove(key)
            // The prefixed variant of the same key is removed in the same edit, so both entries go
            // together.
            remove("EncryptServiceV23" + key)
        }
    }
}
