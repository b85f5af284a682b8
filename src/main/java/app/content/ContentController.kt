package app.content

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import app.api.sequencer.ApiSequencer
import app.navigation.NavigationState
import app.navigation.NavigationViewModel
import content.ContentRequestDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import theme.SiteTheme
import java.util.concurrent.atomic.AtomicBoolean

/**
 * What the content activity wires up once (see TordelorContentActivity.onCreate): the site API's
 * state, the tabs' pipelines, the page shown and the toolbar it hands in.
 */
class ContentController(
    val scope: CoroutineScope,
    val loader: ContentLoader,
    val dispatcher: ContentRequestDispatcher,
    val pipelineController: ContentPipelineController,
    sequencer: ApiSequencer,
    siteTheme: Flow<SiteTheme?>,
    drawerState: LiveData<NavigationState>,
) {
    /** Set by the first activity that wires the controller; later activities reuse the wiring. */
    val started = AtomicBoolean(false)

    /** The toolbar view model the activity made; the loader shows it once tabs are up. */
    @Volatile
    var navigationViewModel: NavigationViewModel? = null

    val api = Api(sequencer)
    val navigator = Navigator(this)
    val content = Content(dispatcher.manager.stackContents)
    val tabs = Tabs(drawerState)
    val config = Config(siteTheme.asLiveData())
    val modules: Flow<SiteTheme?> = siteTheme

    /** The title of the page shown in the active tab, or null while there is none. */
    val titles: Flow<String?> = PageTitleFlow(pipelineController.contentState)

    /** The site API: hello (state), each hello request's progress (events), whether one runs (flag), site config (status). */
    class Api(sequencer: ApiSequencer) {
        val state = sequencer.hello
        val events = sequencer.helloRequestStatus
        val flag = sequencer.helloInProgress
        val status = sequencer.siteConfig
    }

    /** The tabs' pipelines: their state, the active stack's size, and the page shown. */
    class Navigator(val controller: ContentController) {
        val scope: CoroutineScope get() = controller.scope
        val state: Flow<PipelineState> get() = controller.dispatcher.pendingRequests
        val events: Flow<Int> get() = controller.loader.stackSize
        val updates: Flow<Any?> get() = ToolbarTitleFlow(controller)
        val source = Source(controller.loader.tabbedContentViewModel.currentPage)
    }

    class Source(val data: LiveData<*>)

    class Content(val state: StateFlow<PipelineState>)

    class Tabs(val selection: LiveData<NavigationState>)

    class Config(val values: LiveData<SiteTheme?>)
}
