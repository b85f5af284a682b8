/*
 * Keeps a login-in-progress flag that two flows, collected in coroutineScope from construction,
 * reset: any non-null login API response, or an activity result with request code 30 and result
 * code 0.
 */
package login.renvitro

import app.activity.ActivityLifecycleMonitor
import app.activity.ActivityResult
import app.api.sequencer.LoginApiResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class ExternalLoginContentPresenter(
    val coroutineScope: CoroutineScope,
    val activityLifecycleMonitor: ActivityLifecycleMonitor,
    loginApiResponse: Flow<LoginApiResponse>,
    activityResult: Flow<ActivityResult>,
) {
    private var loginInProgress: Boolean = false

    init {
        loginApiResponse.filterNotNull().onEach {
            loginInProgress = false
        }.launchIn(coroutineScope)

        activityResult.filterNotNull().filter {
            // 30 is the request code showLoginContent starts the login activity with; result code
            // 0 is Activity.RESULT_CANCELED.
            it.requestCode == 30 &&
            it.resultCode == 0
        }.onEach {
            loginInProgress = false
        }.launchIn(coroutineScope)
    }
}
