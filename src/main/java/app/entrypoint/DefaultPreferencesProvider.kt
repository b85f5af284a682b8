/*
 * Supplies the default SharedPreferences for the owner's context, looked up again through
 * PreferenceManager on every call.
 */
package app.entrypoint

import android.content.SharedPreferences
import androidx.preference.PreferenceManager

internal class DefaultPreferencesProvider(
    private val owner: EntryPointDependenciesImpl,
) : Function0<SharedPreferences> {
    override fun invoke(): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(owner.context)
}
