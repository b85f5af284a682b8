package app.dependencies

import app.entrypoint.EntryPointDependencies
import welbemex.tordelor.application.TordelorApplication

/**
 * Hands activities the dependency component that TordelorApplication builds in onCreate, so all
 * of them share the application's one component.
 */
internal object RenviTroLog {
    fun getDependencies(application: TordelorApplication): EntryPointDependencies = application.appComponent
}
