/*
 * Hosts the main content screen and delegates most of its work to the dependency component that it
 * reads from the application. onCreate first asks for the notification permission if needed. It
 * then wires the content controller's flows once, sets the data-bound layout, ties the
 * connectivity state to an offline bar, forwards keyboard visibility, and finally hands any launch
 * link to the app link handler. onNewIntent sends later links through the same handleIntent path.
 * Activity results, permission results and back presses are all passed to the component's
 * handlers.
 */
package welbemex.tordelor.content

import app.content.ApiEventCollector
import app.content.ApiEventResultCollector
import app.content.ApiFlagFlow
import app.content.ApiFlagMappedFlow
import app.content.ApiStateCollector
import app.content.ApiStateTitleCollector
import app.content.ApiStatusCollector
import app.content.ApiStatusFlow
import app.content.AppLinkCoroutine
import app.content.ContentStateCollector
import app.content.ContentStateFlow
import app.content.ContentStateKeyCollector
import app.content.ContentStateKeySelector
import app.content.ContentStateSelector
import app.content.ControllerFlowSource
import app.content.ControllerLaunchJob
import app.content.ControllerObserveJob
import app.content.ControllerRefreshJob
import app.content.ControllerSyncJob
import app.content.ModuleListFlow
import app.content.NavigationLaunchJob
import app.content.NavigationStateCollector
import app.content.NavigationUpdateJob
import app.content.NavigatorDataCollector
import app.content.NavigatorEventCollector
import app.content.NavigatorLaunchJob
import app.content.NavigatorStateCollector
import app.content.NavigatorStateFlow
import app.content.PreferenceStatusCombiner
import app.content.StatusFlagCombiner
import app.content.TabStateCombiner
import app.content.WebContentRequest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.BaseTransientBottomBar
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import app.dependencies.RenviTroLog
import welbemex.tordelor.application.TordelorApplication
import welbemex.tordelor.cookies.AppExitCookieCleanupService
import app.navigation.NavigationViewModel
import app.activity.ActivityResult
import app.activity.isSoftKeyboardVisible
import app.auth.HttpRequestParams
import app.utils.DualCallback
import app.utils.PermissionManager
import app.entrypoint.EntryPointDependencies
import app.renvitro.RenviTroImpl
import app.renvitro.MutableRenviTro
import app.renvitro.RenviTroCreator
import app.binding.BR
import app.ui.bindings.ViewModelInflation
import edu.sfsu.m.R

class TordelorContentActivity : AppCompatActivity() {
    companion object {
        const val ACTIVITY_INDEX = 0
    }

    /**
     * Resolved on first access; the cast expects the application to be a TordelorApplication.
     */
    val componentLazy = lazy {
        RenviTroLog.getDependencies(application as TordelorApplication)
    }
    val component: EntryPointDependencies
        get() = componentLazy.value

    /**
     * Connectivity view model created on first use; the offline bar and the connected observer in
     * onCreate share this one instance.
     */
    val viewModelLazy = lazy {
        component.connectivityViewModel()
    }

    // Indefinite bar anchored to the bottom navigation, shown while offline
    val snackbarLazy = lazy {
        (findViewById<ViewGroup>(android.R.id.content)).let { parent ->
            val viewModel = viewModelLazy.value
            // The bar's content is inflated against the same connectivity view model. Because this
            // lazy reads android.R.id.content, it is first touched only from the observer, which
            // runs after the layout is set.
            val content = ViewModelInflation.inflate(parent, viewModel)
            val view = ContentSnackbar(
                parent,
                content,
                ContentSnackbar.ContentSnackbarCallback(content)
            )
            // Clears the bar's default padding so the inflated content fills it edge to edge.
            view.view.setPadding(0, 0, 0, 0)
            view.setDuration(BaseTransientBottomBar.LENGTH_INDEFINITE)
            // Lifts the bar above the bottom navigation view in the layout rather than letting it
            // overlap.
            view.setAnchorView(R.id.bottom_navigation)
            view
        }
    }

    fun handleIntent(intent: Intent?): Boolean {
        if (intent != null) {
            var deepLinkedUrl: MutableRenviTro? = null
            if (intent.action != null && intent.data != null) {
                val rawUrl = intent.data.toString()
                deepLinkedUrl = RenviTroCreator.create(rawUrl)

                if (deepLinkedUrl != null) {
                    val impl = deepLinkedUrl as RenviTroImpl

                    // An explicit _renvitro_type carried by the link is kept. Only a missing one
                    // defaults to "internal".
                    if (!impl.hasParameter(
                            "_renvitro_type"
                        )
                    ) {
                        impl.setParameter(
                            "_renvitro_type",
                            "internal"
                        )
                    }

                    // If the inner object is null, the map is empty, so the parent counts as
                    // missing and gets the default below.
                    val map = impl.innerRenviTro?.parameters() ?: emptyMap()
                    val parents = map["_renvitro_navigationparent"]
                    val navigationParent =
                        if (parents != null) parents.firstOrNull() else null
                    // Only the first value counts: a parent of "", "current" or none becomes
                    // "internal", while any other value, such as "tab2", is kept.
                    if (navigationParent == null || navigationParent.isEmpty() || navigationParent == "current") {
                        impl.setParameter(
                            "_renvitro_navigationparent",
                            "internal"
                        )
                    }
                }
            }

            // The "url" extra is used only when the intent data gave no URL. URLs from the extra
            // get no _renvitro_type or navigation parent defaults.
            if (deepLinkedUrl == null) {
                val extras = intent.extras
                if (extras != null) {
                    val rawUrl = extras.getString("url")
                    if (rawUrl != null) {
                        deepLinkedUrl = RenviTroCreator.create(rawUrl)
                    }
                }
            }

            if (deepLinkedUrl != null) {
                // hand off the deeplink from the intent to the appLinkHandler
                val appLinkHandler = component.appLinkHandler()
                // A null absolute URL gives request params with an empty string.
                val absoluteUrl = (deepLinkedUrl as RenviTroImpl).getAbsoluteUrl()
                val params = HttpRequestParams(absoluteUrl ?: "")
                val req = WebContentRequest(deepLinkedUrl, params)
                // The handoff runs in the handler's own scope, not in this activity's
                // lifecycleScope.
                appLinkHandler.scope.launch(
                    block = AppLinkCoroutine(appLinkHandler, deepLinkedUrl, req, null)
                )
                return true
            }
        }
        return false
    }

    override fun onActivityResult(
        requestCode: Int,
        result: Int,
        intent: Intent?
    ) {
        super.onActivityResult(requestCode, result, intent)
        // Passes every result to the component's shared dispatcher, so receivers outside this
        // activity get it too.
        component.activityResults().dispatch(ActivityResult(requestCode, result, intent))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Ask for the notification permission only while it is not granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 0 is PackageManager.PERMISSION_GRANTED. The permission exists only from API 33 on,
            // which is why the version check guards it.
            if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != 0) {
                PermissionManager.request(
                    this,
                    "android.permission.POST_NOTIFICATIONS",
                    DualCallback(null, null)
                )
            }
        }

        val controller = component.contentController()
        // The content pipeline is wired up only once per controller
        if (controller.started.compareAndSet(false, true)) {
            val navigator = controller.navigator
            navigator.scope.launch(block = NavigatorLaunchJob(navigator, null))
            // distinctUntilChanged drops repeated equal states, so the collector runs only when
            // the navigator state actually changes.
            val navigatorState = NavigatorStateFlow(navigator.state).distinctUntilChanged()
            navigatorState.onEach(NavigatorStateCollector(navigator, null)).launchIn(navigator.scope)
            navigator.events.onEach(NavigatorEventCollector(navigator, null)).launchIn(navigator.scope)
            // Collected only for the side effects of its upstream; nothing is done with its values
            // here.
            navigator.updates.launchIn(navigator.scope)
            val navigatorData = navigator.source.data.asFlow().distinctUntilChanged()
            navigatorData.onEach(NavigatorDataCollector(navigator, null)).launchIn(navigator.scope)

            controller.scope.launch(block = ControllerLaunchJob(controller, null))
            // Null API states are skipped, and the collector sees only non-null ones.
            controller.api.state.filterNotNull().onEach(ApiStateCollector(controller, null))
                .launchIn(controller.scope)
            val apiEvents = controller.api.events.onEach(ApiEventCollector(controller, null))
            // Each event passes through ApiEventCollector and then ApiEventResultCollector, in
            // that order, inside one collection on the controller scope.
            apiEvents.onEach(ApiEventResultCollector(controller, null)).launchIn(controller.scope)
            // combine emits nothing until both the non-null API state and the titles have emitted
            // once, and after that it emits on a change to either.
            combine(
                controller.api.state.filterNotNull(),
                controller.titles,
                ApiStateTitleCollector(controller, null)
            ).launchIn(controller.scope)
            controller.scope.launch(block = ControllerObserveJob(controller, null))

            val api = controller.api
            val flag = ApiFlagFlow(api.flag)
            val status = ApiStatusFlow(api.status)
            // Status and flag are paired first, then paired with the config values, so the
            // navigation view model's third input waits for all three sources.
            val statusWithFlag = combine(status, flag, StatusFlagCombiner(null))
            val configValues = controller.config.values.asFlow()
            val configWithStatus = combine(configValues, statusWithFlag, PreferenceStatusCombiner(null))
            val navigationViewModel = NavigationViewModel(
                ModuleListFlow(controller.modules),
                controller.tabs.selection,
                configWithStatus
            )
            val controllerSource = flow(ControllerFlowSource(controller, null))
            val mappedFlag = ApiFlagMappedFlow(controller.api.flag)
            val contentState = ContentStateFlow(controller.content.state).distinctUntilChanged()
            // The tab state starts only after the mapped flag, the distinct content state and the
            // controller source have each emitted once.
            val tabState = combine(
                mappedFlag, contentState, controllerSource,
                TabStateCombiner(null)
            )
            tabState.onEach(NavigationStateCollector(navigationViewModel, null))
                .launchIn(controller.scope)
            controller.scope.launch(block = NavigationLaunchJob(controller, navigationViewModel, null))
            controller.scope.launch(block = ControllerSyncJob(controller, null))
            controller.scope.launch(block = ControllerRefreshJob(controller, null))
            // distinctUntilChangedBy compares only the part picked by ContentStateSelector, so
            // other content changes do not reach this collector; the key collector below works the
            // same way with its own selector.
            val selectedContent = controller.content.state.distinctUntilChangedBy(ContentStateSelector.INSTANCE)
            selectedContent.onEach(ContentStateCollector(controller, null)).launchIn(controller.scope)
            val contentKeys = controller.content.state.distinctUntilChangedBy(ContentStateKeySelector.INSTANCE)
            contentKeys.onEach(ContentStateKeyCollector(controller, null)).launchIn(controller.scope)
            controller.scope.launch(block = NavigationUpdateJob(controller, navigationViewModel, null))
            controller.api.status.filterNotNull().onEach(ApiStatusCollector(controller, null))
                .launchIn(controller.scope)
        }

        // DataBindingUtil.setContentView sets the layout first, then binds the views it inflates
        // under android.R.id.content.
        component.screenViewModel().let {
            val binding = DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.screen_view_model)
            binding.setVariable(BR.viewModel, it)
            // Makes the binding's LiveData expressions follow this activity's lifecycle.
            binding.lifecycleOwner = this

            viewModelLazy.value.let {
                val liveData = it.connected
                // The observer runs only while the activity is at least started, so showing and
                // dismissing the bar follows the visible screen.
                liveData.observe(this) {
                    val connected = it
                    if (connected) {
                        snackbarLazy.value.dismiss()
                    } else {
                        snackbarLazy.value.show()
                    }
                }
            }

            // lifecycleScope cancels this collection when the activity is destroyed.
            // distinctUntilChanged passes only real visibility changes, and conflate lets a slow
            // collector skip straight to the latest value.
            lifecycleScope.launch {
                binding.root.isSoftKeyboardVisible().distinctUntilChanged().conflate()
                    .collect(component.keyboardVisible())
            }
        }

        // This runs last, so the content pipeline is already started and the layout set when a
        // launch deep link is handed off. A recreated activity keeps its launching intent, so the
        // link is handed off only on first creation.
        if (savedInstanceState == null) {
            handleIntent(intent)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Links sent to the running instance go through the same handoff; the Boolean result is
        // ignored.
        handleIntent(intent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the request code and grant results are forwarded, so the pending PermissionManager
        // request started in onCreate receives its outcome.
        PermissionManager.onRequestPermissionsResult(
            requestCode,
            grantResults
        )
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so the cleanup service is started again only when its running
        // flag is false.
        if (!AppExitCookieCleanupService.isRunning) {
            startService(
                Intent(
                    this,
                    AppExitCookieCleanupService::class.java
                )
            )
        }
    }

    override fun onBackPressed() {
        // The component's back handler gets the first chance; if it reports the press as handled,
        // nothing else happens, and otherwise the default back behaviour runs.
        if (component.backHandler().handleBack()) {

        } else {
            super.onBackPressed()
        }
    }
}
