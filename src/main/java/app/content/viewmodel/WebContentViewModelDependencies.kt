package app.content.viewmodel

import app.activity.ActivityLifecycleMonitor
import app.activity.ActivityResult
import app.auth.PageRefreshOptions
import app.auth.UpdatedContentMessageRequest
import app.resources.ResourceProvider
import app.snackbar.TransientMessageHelper
import app.webbridge.JavaScriptCallbackHost
import app.webbridge.JavaScriptCallbackPayload
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import theme.SiteTheme

//bundles together all the arguments that need to be passed into
//webcontentviewmodel into a single class.
class WebContentViewModelDependencies(
    val coroutineScope : CoroutineScope,
    val resourceProvider : ResourceProvider,
    val activityLifecycleMonitor: ActivityLifecycleMonitor,
    val activityResult : Flow<ActivityResult>,
    val transientMessageHelper : TransientMessageHelper,
    val siteTheme: Flow<SiteTheme>,
    val cachedPageUpdates : Flow<PageRefreshOptions>,
    val updatedContentMessageRequests : Flow<UpdatedContentMessageRequest>,
    val onLinkClicked : (String) -> Unit,
    val viewModelFactory : (CoroutineScope, (JavaScriptCallbackPayload) -> Unit) -> JavaScriptCallbackHost,
    val onPageRequested : suspend (String) -> Unit,
)
