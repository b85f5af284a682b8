/*
 * Yields the app-level SharedPreferences from AppSettings each time it is called.
 */
package app.entrypoint

import android.content.SharedPreferences
import app.audit.AppSettings

internal val SharedPreferencesProvider: () -> SharedPreferences = { AppSettings.getAppPreferences() }
