package content

import app.api.sequencer.ApiResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Follows what the site API reports while the app runs: each hello request's result goes to
 * onAlert, each change of the page's state to onEvent, for as long as the scope lives.
 */
class ContentEventHandler(
    scope: CoroutineScope,
    alerts: Flow<ApiResult<*>>,
    events: Flow<String?>,
    onAlert: suspend (ApiResult<*>) -> Unit,
    onEvent: suspend (String?) -> Unit,
) {
    init {
        alerts.onEach(onAlert).launchIn(scope)
        events.onEach(onEvent).launchIn(scope)
    }
}
