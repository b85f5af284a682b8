/*
 * Wraps SharedPreferences fetched fresh from the provider on every call, storing values as strings
 * through caller-supplied serializers and reading them back through deserializers. Creating an
 * instance drops any stored "helloResponseJson".
 */
package app.api.sequencer

import android.content.SharedPreferences

class SharedPreferencesStore(private val sharedPreferencesProvider: () -> SharedPreferences) {

    init {
        remove("helloResponseJson")
    }

    /**
     * A null value, or a serializer that returns null, writes nothing and leaves any existing
     * entry under key untouched; apply saves asynchronously.
     */
    fun <T : Any> putSerialized(key: String, value: T?, serializer: (T) -> String?) {
        val editor = sharedPreferencesProvider.invoke().edit()
        value?.let(serializer)?.let {
            editor.putString(key, it)
        }
        editor.apply()
    }

    fun clearCachedResponses() {
        remove(
                "generalApiResponseKey",
                "helloResponseJson",
                "menusResponseJson",
                "messagingRegistrationResponseJson",
                "siteConfigResponseJson",
                "sitesResponseJson",
                "locateSiteResponseJson"
        )
    }

    fun remove(vararg keys: String) {
        val editor = sharedPreferencesProvider.invoke().edit()
        keys.forEach { editor.remove(it) }
        editor.apply()
    }

    /**
     * Returns null when key is absent or the deserializer yields null.
     */
    fun <T> getDeserialized(key: String, deserializer: (String) -> T?): T? {
        return sharedPreferencesProvider.invoke().getString(key, null)?.let(deserializer)
    }

}
