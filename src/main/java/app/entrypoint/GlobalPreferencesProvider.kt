/*
 * Singleton supplier that returns AppSettings' global SharedPreferences, fetched afresh on each
 * call.
 */
package app.entrypoint

import android.content.SharedPreferences
import app.audit.AppSettings

object GlobalPreferencesProvider : Function0<SharedPreferences> {
    override fun invoke(): SharedPreferences = AppSettings.getGlobalPreferences()
}
