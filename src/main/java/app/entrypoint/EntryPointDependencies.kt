package app.entrypoint

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Services handed to the entry point; the logged-in flow can hold null as well as true or false.
 */
internal interface EntryPointDependencies {
    fun getContentProcessor(): ConnectivitySnackbarViewModel
    fun getCacheService(): DeviceMetadataRepository
    fun getNavigationController(): AppLinkHandler
    fun initialize()
    fun getAppSession(): AppSession
    fun getRouter(): Condition
    fun getLoggedInFlow(): StateFlow<Boolean?>
    fun startServices()
    fun getEventFlow(): SharedFlow<EventInitiationManager>
    fun getWebState(): BaseMenuViewModel
}
