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
import androidx.databinding.DataBindingUtil
import com.google.android.material.snackbar.BaseTransientBottomBar
import e.Activity2
import e9.c_2
import j8.b_2
import j8.f_2
import j8.j0_2
import j8.k0_2
import j8.n0_2
import j8.o0_2
import kotlinx.coroutines.launch
import m6.RenviTroLog
import welbemex.tordelor.application.TordelorApplication
import welbemex.tordelor.cookies.AppExitCookieCleanupService
import o7.l_2
import pa.NavigationViewModel
import app.activity.ActivityResult
import app.activity.SoftKeyboardVisibleLambda
import app.auth.HttpRequestParams
import app.utils.DualCallback
import app.utils.PermissionManager
import app.entrypoint.EntryPointDependencies
import app.renvitro.RenviTroImpl
import app.renvitro.MutableRenviTro
import edu.sfsu.m.R

class TordelorContentActivity : Activity2() {
    companion object {
        const val ACTIVITY_INDEX = 0
    }

    /**
     * This is lazy because application is only available once the activity is attached, not when
     * the field is initialised.
     */
    val componentLazy = lazy {
        RenviTroLog.INSTANCE.componentFor(application as TordelorApplication)
    }
    val component: EntryPointDependencies
        get() = componentLazy.value

    val viewModelLazy = lazy {
        component.connectivityViewModel()
    }

    // Indefinite bar anchored to the bottom navigation, shown while offline
    val snackbarLazy = lazy {
        (findViewById<ViewGroup>(android.R.id.content)).let { parent ->
            val viewModel = viewModelLazy.value
            // This is only reached from the connectivity observer, which is registered after
            // setContentView, so android.R.id.content is populated by then.
            val content = c6.f_2.i(parent, viewModel)
            val view = ContentSnackbar(
                parent,
                content,
                ContentSnackbar.ContentSnackbarCallback(content)
            )
            view.i.setPadding(0, 0, 0, 0)
            view.k = BaseTransientBottomBar.LENGTH_INDEFINITE
            view.j(R.id.bottom_navigation)
            view
        }
    }

    /**
     * The result is true only when a URL was found and passed to the app link handler. It does not
     * mean the link was opened.
     */
    fun handleIntent(intent: Intent?): Boolean {
        if (intent != null) {
            androidx.lifecycle.h_2.i()

            var deepLinkedUrl: MutableRenviTro? = null
            // A deep link needs both an action and data. Intents with only one of them fall
            // through to the "url" extra.
            if (intent.action != null && intent.data != null) {
                val rawUrl = intent.data.toString()
                deepLinkedUrl = androidx.lifecycle.h_2.c(rawUrl)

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

                    val map = impl.innerRenviTro?.parameters() ?: emptyMap()
                    val parents = map["_renvitro_navigationparent"] as List<*>?
                    val navigationParent =
                        if (parents != null) l_2.L(parents) as String? else null
                    // A missing, empty or "current" navigation parent is replaced with "internal".
                    // Any other value from the link is kept.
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
                        deepLinkedUrl = androidx.lifecycle.h_2.c(rawUrl)
                    }
                }
            }

            if (deepLinkedUrl != null) {
                // hand off the deeplink from the intent to the appLinkHandler
                val appLinkHandler = component.appLinkHandler()
                val absoluteUrl = (deepLinkedUrl as RenviTroImpl).getAbsoluteUrl()
                // A null absolute URL becomes an empty string, so request params are always built.
                val params = HttpRequestParams(absoluteUrl ?: "")
                val req = WebContentRequest(deepLinkedUrl, params)
                androidx.activity.l_2.R(
                    appLinkHandler.scope,
                    null,
                    0,
                    AppLinkCoroutine(appLinkHandler, deepLinkedUrl, req, null),
                    3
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
        // Every result goes to the shared activityResults dispatcher, so whoever started the
        // request receives it even if it is not this activity.
        component.activityResults().dispatch(ActivityResult(requestCode, result, intent))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Ask for the notification permission only while it is not granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 0 is PackageManager.PERMISSION_GRANTED.
            if (a0.a_2.a(this, "android.permission.POST_NOTIFICATIONS") != 0) {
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
            androidx.activity.l_2.R(navigator.scope, null, 0, NavigatorLaunchJob(navigator, null), 3)
            val navigatorState = c_2.y(NavigatorStateFlow(navigator.state))
            c_2.L(k0_2(navigatorState, NavigatorStateCollector(navigator, null)), navigator.scope)
            c_2.L(k0_2(navigator.events, NavigatorEventCollector(navigator, null)), navigator.scope)
            c_2.L(navigator.updates, navigator.scope)
            val navigatorData = c_2.y(androidx.lifecycle.o_2.a(navigator.source.data))
            c_2.L(k0_2(navigatorData, NavigatorDataCollector(navigator, null)), navigator.scope)

            androidx.activity.l_2.R(controller.scope, null, 0, ControllerLaunchJob(controller, null), 3)
            c_2.L(
                k0_2(j0_2(controller.api.state), ApiStateCollector(controller, null)),
                controller.scope
            )
            val apiEvents = k0_2(controller.api.events, ApiEventCollector(controller, null))
            c_2.L(k0_2(apiEvents, ApiEventResultCollector(controller, null)), controller.scope)
            c_2.L(
                o0_2(
                    j0_2(controller.api.state),
                    controller.titles,
                    ApiStateTitleCollector(controller, null)
                ),
                controller.scope
            )
            androidx.activity.l_2.R(controller.scope, null, 0, ControllerObserveJob(controller, null), 3)

            val api = controller.api
            val flag = ApiFlagFlow(api.flag)
            val status = ApiStatusFlow(api.status)
            val statusWithFlag = o0_2(status, flag, StatusFlagCombiner(null))
            val configValues = androidx.lifecycle.o_2.a(controller.config.values)
            val configWithStatus = o0_2(configValues, statusWithFlag, PreferenceStatusCombiner(null))
            val navigationViewModel = NavigationViewModel(
                ModuleListFlow(controller.modules),
                controller.tabs.selection,
                configWithStatus
            )
            val controllerSource = c_2.p(ControllerFlowSource(controller, null))
            val mappedFlag = ApiFlagMappedFlow(controller.api.flag)
            val contentState = c_2.y(ContentStateFlow(controller.content.state))
            val tabState = n0_2(
                arrayOf<f_2<*>>(mappedFlag, contentState, controllerSource),
                TabStateCombiner(null)
            )
            c_2.L(
                k0_2(tabState, NavigationStateCollector(navigationViewModel, null)),
                controller.scope
            )
            androidx.activity.l_2.R(
                controller.scope,
                null,
                0,
                NavigationLaunchJob(controller, navigationViewModel, null),
                3
            )
            androidx.activity.l_2.R(controller.scope, null, 0, ControllerSyncJob(controller, null), 3)
            androidx.activity.l_2.R(controller.scope, null, 0, ControllerRefreshJob(controller, null), 3)
            val selectedContent = c_2.z(controller.content.state, ContentStateSelector.INSTANCE)
            c_2.L(k0_2(selectedContent, ContentStateCollector(controller, null)), controller.scope)
            val contentKeys = c_2.z(controller.content.state, ContentStateKeySelector.INSTANCE)
            c_2.L(k0_2(contentKeys, ContentStateKeyCollector(controller, null)), controller.scope)
            androidx.activity.l_2.R(
                controller.scope,
                null,
                0,
                NavigationUpdateJob(controller, navigationViewModel, null),
                3
            )
            c_2.L(
                k0_2(j0_2(controller.api.status), ApiStatusCollector(controller, null)),
                controller.scope
            )
        }

        // setContentView must run before binding, because the binding is attached to the views it
        // inflates under android.R.id.content.
        component.screenViewModel().let {
            setContentView(R.layout.screen_view_model)
            val view = window.decorView.findViewById<ViewGroup>(android.R.id.content)
            val binding = DataBindingUtil.b(view, 0, R.layout.screen_view_model)
            binding.x(it)
            binding.w(this)

            viewModelLazy.value.let {
                val liveData = it.connected
                // Every connectivity value goes through snackbarLazy, so the bar is created on the
                // first value received, not during onCreate.
                liveData.f(this) {
                    val connected = it as Boolean
                    if (connected) {
                        snackbarLazy.value.b(3)
                    } else {
                        snackbarLazy.value.l()
                    }
                }
            }

            androidx.activity.l_2.E(this).launch {
                c_2.l(c_2.y(b_2(SoftKeyboardVisibleLambda(binding.root, null))), -1)
                    .b(component.keyboardVisible())
            }
        }

        // This runs last, so the content pipeline is already started and the layout set when a
        // launch deep link is handed off.
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Links delivered to an already running instance arrive here instead of through onCreate.
        handleIntent(intent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This forwards the result so PermissionManager can complete the callback it was given at
        // request time.
        PermissionManager.onRequestPermissionsResult(
            requestCode,
            grantResults
        )
    }

    override fun onResume() {
        super.onResume()
        // onResume runs on every return to the foreground. The flag stops a running service from
        // being started again each time.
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
        // When the back handler returns true the press is consumed. Only otherwise does the
        // default back behaviour run.
        if (component.backHandler().handleBack()) {

        } else {
            super.onBackPressed()
        }
    }
}
