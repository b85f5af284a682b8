package app.entrypoint

import app.activity.ActivityResultDispatcher
import app.content.AppLinkHandler
import app.content.BackHandler
import app.content.ConnectivitySnackbarViewModel
import app.content.ContentController
import app.content.viewmodel.ScreenViewModel
import diagnostics.DeviceMetadataRepository
import kotlinx.coroutines.flow.FlowCollector

/**
 * Services handed to the entry point: what TordelorApplication starts and what the content
 * activity takes from the graph.
 */
interface EntryPointDependencies {
    fun connectivityViewModel(): ConnectivitySnackbarViewModel
    fun getCacheService(): DeviceMetadataRepository
    fun appLinkHandler(): AppLinkHandler
    fun initialize()
    fun backHandler(): BackHandler
    fun startServices()
    fun screenViewModel(): ScreenViewModel
    fun contentController(): ContentController
    fun activityResults(): ActivityResultDispatcher
    fun keyboardVisible(): FlowCollector<Boolean>
}
