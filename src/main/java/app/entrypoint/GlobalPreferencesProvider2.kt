/*
 * Public object returning AppSettings' global SharedPreferences, as GlobalPreferencesRef does.
 */
package app.entrypoint

import android.content.SharedPreferences
import app.audit.AppSettings

object GlobalPreferencesProvider2 {

    operator fun invoke(): SharedPreferences = AppSettings.getGlobalPreferences()
}
