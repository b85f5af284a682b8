/*
 * Returns the sessionCleaner's current value as the SharedPreferencesStore, read afresh on every
 * call.
 */
package app.entrypoint

import app.api.sequencer.SharedPreferencesStore

internal class SharedPreferencesStoreProvider (
    private val dependencies: EntryPointDependenciesImpl,
) : Function0<SharedPreferencesStore> {
    override fun invoke(): SharedPreferencesStore {
        return dependencies.sessionCleaner.value
    }
}
