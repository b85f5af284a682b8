/*
 * Supplies SharedPreferences on demand by calling AppSettings.getAppPreferences on each
 * invocation.
 */
package app.entrypoint

import android.content.SharedPreferences
import app.audit.AppSettings

private class AppPreferencesProvider : Function0<SharedPreferences> {
    override fun invoke(): SharedPreferences = AppSettings.getAppPreferences()
}
