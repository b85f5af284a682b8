/*
 * Supplies the global SharedPreferences, fetched from AppSettings on every call.
 */
package cookies

import android.content.SharedPreferences
import app.audit.AppSettings

object GlobalPreferencesProvider : () -> SharedPreferences {

    override operator fun invoke(): SharedPreferences {
        return AppSettings.getGlobalPreferences()
    }
}
