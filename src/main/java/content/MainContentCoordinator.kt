package content

import app.activity.ActivityResult
import app.api.sequencer.ApiSequencer
import app.auth.LaunchUrlStore
import app.bottomnavigation.MenuViewModel
import app.content.AnyCondition
import app.content.AppLinkHandler
import app.content.Condition
import app.content.ContentController
import app.content.ContentLoader
import app.content.ContentPipelineController
import app.content.DeviceInformationProvider
import app.content.viewmodel.NavigationMenuViewModel
import app.content.viewmodel.ScreenViewModel
import app.content.viewmodel.TabbedContentViewModel
import app.modal.ModalContentPresenter
import content.stack.ContentRequestViewModelLookup
import diagnostics.DiagnosticEventListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import androidx.lifecycle.asFlow
import app.navigation.NavigationViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.plus
import usermenu.userMenuToolbarItems
import theme.SiteTheme

/**
 * The app's main content: the screen the content activity shows, the loader that fills it from
 * each hello (splash, then tabs and their pages), the controller the activity wires, what a back
 * press and an app link go to.
 */
class MainContentCoordinator(
    scope: CoroutineScope,
    sequencer: ApiSequencer,
    dispatcher: ContentRequestDispatcher,
    pipelineController: ContentPipelineController,
    activityEvents: Flow<ActivityResult>,
    primaryDisplay: ModalContentPresenter,
    secondaryDisplay: ModalContentPresenter,
    loginUrls: Flow<*>,
    sessionManager: biometric.LoginTokenHandler,
    appSettings: LaunchUrlStore,
    siteTheme: Flow<SiteTheme?>,
    userMenu: usermenu.UserMenuDependencies,
    navigationState: navigation.NavigationState,
    tabbedContent: TabbedContentViewModel,
    noticeState: Any,
    noticeController: Any,
    navigationMenu: NavigationMenuViewModel,
    monitoringState: Any,
    host: Host,
) {
    /** What the coordinator takes from the graph beyond its arguments. */
    interface Host {
        val tabLookup: ContentRequestViewModelLookup
        val bottomNavigation: MenuViewModel
        val deviceInformation: DeviceInformationProvider
        val logger: DiagnosticEventListener
    }

    val screenViewModel = ScreenViewModel()

    val contentController: ContentController

    val loader: ContentLoader = ContentLoader(
        scope, sequencer, screenViewModel, tabbedContent, host.bottomNavigation, navigationMenu,
        { checkNotNull(contentController.navigationViewModel) }, dispatcher.manager,
        { dispatcher.createPipeline(it, host.tabLookup) }, activityEvents, appSettings, primaryDisplay,
        host.deviceInformation, host.logger, sessionManager
    )

    init {
        contentController = ContentController(
            scope, loader, dispatcher, pipelineController, sequencer, siteTheme, navigationMenu.drawerState
        )
        // The toolbar's user menu item, on each toolbar the screen shows and each menus response.
        combine(screenViewModel.state.asFlow(), sequencer.userMenu, sequencer.navigationMenu) { toolbar, user, navigation ->
            (toolbar as? NavigationViewModel)?.menuItems?.value = userMenuToolbarItems(userMenu, user, navigation)
        }.launchIn(scope + Dispatchers.Main)
    }

    /**
     * A link opened from outside: the messaging tab when it names one, in the tab it selects, once
     * that tab exists (a link that starts the app comes before the first hello).
     */
    val appLinkHandler = AppLinkHandler(
        scope, sequencer.hello.filterNotNull(), sequencer.loginState,
        { index, request ->
            scope.launch {
                dispatcher.manager.pipelinesState.first { it.pipelines.size > index }
                dispatcher.manager.addContentRequestToPipeline(index, request, true)
            }
        },
        { index -> dispatcher.manager.updateActiveIndex(index) }
    )

    /** A back press closes the custom view, then the modal content, then goes back in the active tab. */
    val backHandler = AnyCondition(
        arrayOf(
            pipelineController,
            Condition { primaryDisplay.isShowing().also { if (it) primaryDisplay.dismiss() } },
            Condition { secondaryDisplay.isShowing().also { if (it) secondaryDisplay.dismiss() } },
            dispatcher
        )
    )
}
