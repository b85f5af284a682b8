/*
 * Holds identifiers and app metadata read once from a Bundle. It stores the session ID in
 * preferences, which it fetches through the provider each time they are needed.
 */
package diagnostics

import android.content.SharedPreferences
import android.os.Bundle
import java.util.UUID

class DeviceMetadataRepository(
    private val preferencesProvider: () -> SharedPreferences,
    metaData: Bundle
) {
    /**
     * Generated once per instance, so it stays fixed for this object's lifetime.
     */
    val launchId: String = UUID.randomUUID().toString()
    val appVersionName: String? = metaData.getString("AppVersionName")
    val buildId: String? = metaData.getString("BuildId")
    val appId: String? = metaData.getString("AppId")

    /**
     * A null ID removes the key so later reads fall back to their default. The final apply()
     * writes asynchronously.
     */
    fun saveSessionId(sessionId: String?) {
        preferencesProvider().edit().apply {
            if (sessionId != null) {
                putString("session_id", sessionId)
            } else {
                remove("session_id")
            }
        }.apply()
    }

    /**
     * Every read calls the provider again; nothing is cached here.
     */
    val preferences: SharedPreferences
        get() = preferencesProvider()
}
