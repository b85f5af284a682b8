package app.content

import app.activity.ActivityResult
import app.api.sequencer.ApiSequencer
import app.auth.LaunchUrlStore
import app.bottomnavigation.BottomNavigationViewModel
import app.bottomnavigation.BottomTabConfiguration
import app.bottomnavigation.MenuViewModel
import app.content.viewmodel.NavigationMenuViewModel
import app.content.viewmodel.ScreenViewModel
import app.content.viewmodel.TabbedContentViewModel
import app.modal.ModalContentPresenter
import app.navigation.NavigationViewModel
import app.renvitro.RenviTroCreator
import content.pipeline.ExtendedPipeline
import diagnostics.DeviceInformation
import diagnostics.DiagnosticEventListener
import androidx.lifecycle.asFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean

/** The name the login-response and tab-selection helpers use for [ContentLoader]. */
typealias Modo4ContentInitializer = ContentLoader

/** Gives the device information that login diagnostics carry. */
fun interface DeviceInformationProvider {
    fun deviceInformation(): DeviceInformation
}

/**
 * The app's central content object. On each hello response it shows the splash screen or the
 * tabs, builds one pipeline per tab and hands them to [contentManager], whose state
 * ContentPipelineController shows and loads. It also disables the tabs while a login runs, reacts
 * to login responses and to a cancelled tab login, and clears modal content on a site switch.
 * Nothing runs until [start].
 *
 * @param createPipeline builds the pipeline of one tab, starting at the tab's root link.
 * @param navigationViewModel the toolbar view model the screen shows once the tabs are up.
 */
class ContentLoader(
    val coroutineScope: CoroutineScope,
    val apiSequencer: ApiSequencer,
    val screenViewModel: ScreenViewModel,
    val tabbedContentViewModel: TabbedContentViewModel,
    val contentTabBottomNavigationViewModel: MenuViewModel,
    val navigationMenuViewModel: NavigationMenuViewModel,
    private val navigationViewModel: () -> NavigationViewModel,
    val contentManager: ContentPipelineManager,
    private val createPipeline: (ContentTabConfiguration) -> ExtendedPipeline,
    val activityResult: Flow<ActivityResult?>,
    val siteRequestRepository: LaunchUrlStore,
    val modalContentPresenter: ModalContentPresenter,
    val logConfigProvider: DeviceInformationProvider,
    val logger: DiagnosticEventListener,
    val loginTokenHandler: biometric.LoginTokenHandler,
) {
    val scope: CoroutineScope
        get() = coroutineScope

    val bottomNavigationViewModel: BottomNavigationViewModel
        get() = contentTabBottomNavigationViewModel.bottomNavigationViewModel

    /** The running cancelled-tab-login monitor; replaced on each hello response. */
    var job: Job? = null

    var pendingRootUrl: String? = null

    /** The return URL of the last login that signed the user in. */
    var loginRenviTro: app.renvitro.MutableRenviTro? = null

    private val started = AtomicBoolean(false)

    /** Stack size of the active tab's content. */
    val stackSize: Flow<Int> = channelFlow {
        StackSizeFlowTask(this, this@ContentLoader).run()
        awaitClose()
    }

    /** Launches the collectors once; later calls do nothing. */
    fun start() {
        if (!started.compareAndSet(false, true)) {
            return
        }
        coroutineScope.launch { InitializeContentCoroutine(this@ContentLoader, navigationViewModel())() }
        coroutineScope.launch { DisableNavigationLambda(this@ContentLoader).invoke() }
        coroutineScope.launch { InitializeFlowLambda(this@ContentLoader)() }
        apiSequencer.hello.filterNotNull()
            .onEach { AuthMonitorJobLambda(this).invoke(it) }
            .launchIn(coroutineScope)
        // The sequencer hands over a login response once the hello after it has been seen.
        apiSequencer.loginWhenNoHelloChange
            .onEach { response ->
                ResetPendingStateCoroutine(this)(response)
                handleLoginApiResponse(response)
                ContentRequestLambda(this)(response, response.returnUrl ?: "")
                InitialContentStateLambda(this)(response)
            }
            .launchIn(coroutineScope)
        contentManager.pipelineState.onEach { contentInitCoroutine(it, this) }.launchIn(coroutineScope)
        // A selected tab becomes the active one; selected again, its stack goes back to its root.
        contentTabBottomNavigationViewModel.resetTabs.asFlow().onEach { tab ->
            contentManager.switchActiveIndex(tab.tabIndex, bottomNavigationViewModel.menuItems.value?.getOrNull(tab.tabIndex)?.reselected == true)
        }.launchIn(coroutineScope)
    }

    /** The content list for a single URL: one untitled tab at it, or none without a URL. */
    fun buildContentRequests(url: String?): List<ContentTabConfiguration> {
        val renviTro = url?.let { RenviTroCreator.create(it) } ?: return emptyList()
        return listOf(ContentTabConfiguration("", "", renviTro, ""))
    }

    /**
     * Builds one pipeline per tab, fills the bottom navigation with the tabs, and publishes the
     * pipelines with the first one active.
     */
    suspend fun loadContentRequests(tabs: List<ContentTabConfiguration>) {
        val pipelines = tabs.map(createPipeline)
        withContext(Dispatchers.Main) {
            BottomNavigationLambda(this@ContentLoader, tabs.map { BottomTabConfiguration(it) }).invoke()
        }
        updateConfigs(contentManager, pipelines, 0)
    }

    /** The link type of a login's redirect URL, which login diagnostics record. */
    fun resolveUrlType(url: String): String? = RenviTroCreator.create(url)?.type
}
