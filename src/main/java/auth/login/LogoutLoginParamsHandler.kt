/*
 * On a successful "logout" action, removes the stored entries for the authority's key from the
 * preferences returned by prefsProvider. A failed logout leaves preferences untouched.
 */
package auth.login

import android.content.SharedPreferences
import androidx.core.content.edit
import app.entrypoint.GlobalPreferencesProvider as GlobalPreferencesRef
import logging.Log2
import logintoken.LoginDialog

class LogoutLoginParamsHandler : LoginParamsHandler {
    val prefsProvider: () -> SharedPreferences = GlobalPreferencesRef

    override fun canHandle(params: LoginParams): Boolean {
        return params.loginAction == "logout"
    }

    override fun handle(params: LoginParams) {
        Log2.debug("LogoutLoginParamsHandler.handleLogout()")
        if (params.isSuccess) {
            val authKey = LoginDialog.keyFor(params.authority)
            Log2.debug("LogoutLoginParamsHandler.handleLogout(), authKey: $authKey")

            // Only log whether a stored value exists, never the value itself.
            Log2.debug("LogoutLoginParamsHandler.handleLogout(), authKey from prefs: ${prefsProvider().all[authKey]?.let { "<hidden>" }}")

            // Both the key itself and its "EncryptServiceV23"-prefixed variant are removed inside
            // one edit block.
            prefsProvider().edit {
                remove(authKey)
                remove("EncryptServiceV23$authKey")
            }
        }
    }
}
