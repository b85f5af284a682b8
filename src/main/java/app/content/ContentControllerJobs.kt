package app.content

import androidx.lifecycle.asFlow
import app.api.sequencer.ApiResult
import app.api.sequencer.FailedResult
import app.api.sequencer.HelloApiResponse
import app.api.sequencer.SiteConfigApiResponse
import app.content.viewmodel.WebContentViewModel
import app.navigation.NavigationViewModel
import theme.TopNavigationBarTheme
import app.content.viewmodel.ContentViewModel
import app.renvitro.RenviTroCreator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import theme.SiteTheme
import timber.log.Timber

/*
 * The steps TordelorContentActivity wires the content controller with, once per controller. Each
 * keeps the toolbar, the tabs and the page shown in step with the site API and the pipelines.
 * The trailing `continuation` argument of the suspend steps is the activity's; it is unused.
 */

/** The toolbar view model and the active stack, on the main thread; nothing before the activity handed one in. */
private suspend fun ContentController.updateToolbar() {
    val toolbar = navigationViewModel ?: return
    val stack = activePipeline(content.state.value)?.stackViewModel ?: return
    withContext(Dispatchers.Main) { UpdateToolbarCoroutine(toolbar, stack)() }
}

/** The page title of the shown page, following the page the active tab shows. */
@OptIn(ExperimentalCoroutinesApi::class)
internal fun PageTitleFlow(contentState: StateFlow<app.content.viewmodel.WebViewViewModel?>): Flow<String?> =
    contentState.flatMapLatest { it?.title?.asFlow() ?: flowOf(null) }

/** Each page title, set on the toolbar while the activity's toolbar is up. */
internal fun ToolbarTitleFlow(controller: ContentController): Flow<Any?> = controller.titles.map { title ->
    val toolbar = controller.navigationViewModel
    if (toolbar != null && title != null) withContext(Dispatchers.Main) { toolbar.title.value = title }
    title
}

/** Starts following the active stack's size, so the toolbar's back button matches it. */
class NavigatorLaunchJob(private val navigator: ContentController.Navigator, continuation: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = navigator.controller.updateToolbar()
}

/** The active tab's index. */
class NavigatorStateFlow(private val state: Flow<PipelineState>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) = state.map { it.activePipelineIndex }.collect(collector)
}

/** Shows the active tab's page: the tabbed content follows the active index. */
class NavigatorStateCollector(private val navigator: ContentController.Navigator, continuation: Any?) : suspend (Int) -> Unit {
    override suspend fun invoke(index: Int) {
        withContext(Dispatchers.Main) { navigator.controller.loader.tabbedContentViewModel.selectedIndex.value = index }
        navigator.controller.updateToolbar()
    }
}

/** A change of the active stack's size updates the back button. */
class NavigatorEventCollector(private val navigator: ContentController.Navigator, continuation: Any?) : suspend (Int) -> Unit {
    override suspend fun invoke(size: Int) = navigator.controller.updateToolbar()
}

/** A new page in the active tab: the toolbar shows it (title and back button). */
class NavigatorDataCollector(private val navigator: ContentController.Navigator, continuation: Any?) : suspend (Any?) -> Unit {
    override suspend fun invoke(page: Any?) {
        val title = ((page as? ContentViewModel)?.items?.value as? WebContentViewModel)?.webViewModel?.title?.value
        val toolbar = navigator.controller.navigationViewModel
        if (toolbar != null && title != null) withContext(Dispatchers.Main) { toolbar.title.value = title }
        navigator.controller.updateToolbar()
    }
}

/** Marks in the log that the activity wired the controller. */
class ControllerLaunchJob(private val controller: ContentController, continuation: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = Timber.d("content controller started")
}

/** Logs the site each hello answers for. */
class ApiStateCollector(private val controller: ContentController, continuation: Any?) : suspend (HelloApiResponse) -> Unit {
    override suspend fun invoke(hello: HelloApiResponse) = Timber.d("hello from %s", hello.baseUrl)
}

/** Logs each hello request's progress. */
class ApiEventCollector(private val controller: ContentController, continuation: Any?) : suspend (ApiResult<HelloApiResponse>) -> Unit {
    override suspend fun invoke(result: ApiResult<HelloApiResponse>) = Timber.d("hello request: %s", result)
}

/** A failed hello request is told to the user. */
class ApiEventResultCollector(private val controller: ContentController, continuation: Any?) : suspend (ApiResult<HelloApiResponse>) -> Unit {
    override suspend fun invoke(result: ApiResult<HelloApiResponse>) {
        if (result is FailedResult<*>) controller.loader.apiSequencer.contentRequestErrorHandler.handle(Exception("hello failed"), null)
    }
}

/** The toolbar's title before a page gives one: the title of the shown page, or nothing. */
class ApiStateTitleCollector(private val controller: ContentController, continuation: Any?) : suspend (HelloApiResponse, String?) -> Unit {
    override suspend fun invoke(hello: HelloApiResponse, title: String?) {
        val toolbar = controller.navigationViewModel ?: return
        if (title != null) withContext(Dispatchers.Main) { toolbar.title.value = title }
    }
}

/** Follows the site config: the toolbar is shown when the site's home has a top bar. */
class ControllerObserveJob(private val controller: ContentController, continuation: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = controller.api.status.collect { config ->
        val toolbar = controller.navigationViewModel ?: return@collect
        if (config != null) withContext(Dispatchers.Main) { ToolbarVisibilityUpdater(toolbar).update(config.siteHomeHasTopNavBar) }
    }
}

/** Whether a hello request runs. */
class ApiFlagFlow(private val flag: Flow<Boolean>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) = flag.collect(collector)
}

/** The toolbar image the site config names. */
class ApiStatusFlow(private val status: Flow<SiteConfigApiResponse?>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) = status.map { it?.topNavBarImageUrl }.collect(collector)
}

/** The toolbar image, held back while a hello request runs. */
class StatusFlagCombiner(continuation: Any?) : suspend (String?, Boolean) -> String? {
    override suspend fun invoke(image: String?, helloRunning: Boolean): String? = if (helloRunning) null else image
}

/** The toolbar image's absolute URL, resolved against the site. */
class PreferenceStatusCombiner(continuation: Any?) : suspend (SiteTheme?, String?) -> String? {
    override suspend fun invoke(theme: SiteTheme?, image: String?): String? =
        image?.let { RenviTroCreator.create(it)?.externalUrl ?: it }
}

/** The top bar's theme from the site theme. */
class ModuleListFlow(private val modules: Flow<SiteTheme?>) : Flow<TopNavigationBarTheme?> {
    override suspend fun collect(collector: FlowCollector<TopNavigationBarTheme?>) =
        modules.map { it?.topNavigationBarTheme }.collect(collector)
}

/** The toolbar's title source: the page titles, then the controller's own title steps. */
class ControllerFlowSource(private val controller: ContentController, continuation: Any?) : suspend (FlowCollector<String?>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<String?>) = controller.titles.collect(collector)
}

/** Whether a hello request runs, as the tab state reads it. */
typealias ApiFlagMappedFlow = ApiFlagFlow

/** The active tab's index, as the tab state reads it. */
typealias ContentStateFlow = NavigatorStateFlow

/** Whether the toolbar shows: not while a hello request runs and before any tab is active. */
class TabStateCombiner(continuation: Any?) : suspend (Boolean, Int, String?) -> Boolean {
    override suspend fun invoke(helloRunning: Boolean, activeIndex: Int, title: String?): Boolean = !helloRunning && activeIndex >= 0
}

/** Shows or hides the toolbar as the tab state says. */
class NavigationStateCollector(private val toolbar: NavigationViewModel, continuation: Any?) : suspend (Boolean) -> Unit {
    override suspend fun invoke(visible: Boolean) = withContext(Dispatchers.Main) { toolbar.isVisible.value = visible }
}

/** Hands the activity's toolbar to the controller and starts the content loader with it. */
class NavigationLaunchJob(
    private val controller: ContentController,
    private val toolbar: NavigationViewModel,
    continuation: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        controller.navigationViewModel = toolbar
        controller.loader.start()
    }
}

/** Logs the pipelines the pipeline controller starts with; the controller runs each new set itself. */
class ControllerSyncJob(private val controller: ContentController, continuation: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = Timber.d("pipelines: %s", controller.pipelineController.pipelineState.value)
}

/** Marks in the log that the controller's refresh step started; pages refresh through their pipelines. */
class ControllerRefreshJob(private val controller: ContentController, continuation: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = Timber.d("refresh job started")
}

/** The active pipeline, for distinctUntilChangedBy. */
object ContentStateSelector : (PipelineState) -> Any? {
    val INSTANCE get() = this
    override fun invoke(state: PipelineState): Any? = activePipeline(state)
}

/** A new active pipeline: the toolbar follows its stack. */
class ContentStateCollector(private val controller: ContentController, continuation: Any?) : suspend (PipelineState) -> Unit {
    override suspend fun invoke(state: PipelineState) = controller.updateToolbar()
}

/** The set of pipelines, for distinctUntilChangedBy. */
object ContentStateKeySelector : (PipelineState) -> Any? {
    val INSTANCE get() = this
    override fun invoke(state: PipelineState): Any? = state.pipelines
}

/** A new set of pipelines (a new hello): the toolbar starts from the first tab's root. */
class ContentStateKeyCollector(private val controller: ContentController, continuation: Any?) : suspend (PipelineState) -> Unit {
    override suspend fun invoke(state: PipelineState) = controller.updateToolbar()
}

/** Keeps the toolbar's back button in step with the active stack's size. */
class NavigationUpdateJob(
    private val controller: ContentController,
    private val toolbar: NavigationViewModel,
    continuation: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = controller.loader.stackSize.collect { controller.updateToolbar() }
}

/** Logs each site config. */
class ApiStatusCollector(private val controller: ContentController, continuation: Any?) : suspend (SiteConfigApiResponse) -> Unit {
    override suspend fun invoke(config: SiteConfigApiResponse) = Timber.d("site config: %s", config.siteHomeHasTopNavBar)
}
