/*
 * Internal object returning AppSettings' global SharedPreferences, as GlobalPreferencesProvider2
 * does.
 */
package app.entrypoint

import android.content.SharedPreferences
import app.audit.AppSettings

internal object GlobalPreferencesRef {

    operator fun invoke(): SharedPreferences = AppSettings.getGlobalPreferences()
}
