/*
 * Adapts a suspending callback that takes a BaseSwitch into a hello request. Each call hands the
 * stored producer, sequencer and headers, plus that switch's baseUrl, to
 * HelloRequestStatus.doHelloRequest.
 */
package app.api.sequencer

import app.api.sequencer.HelloApiResponse as ApiSession
import app.auth.BaseSwitch
import kotlinx.coroutines.channels.ProducerScope

class HelloStatusRequestCoroutine(
    private val producer: ProducerScope<ApiResult<ApiSession>>,
    private val headers: Map<String, List<String>>,
    private val apiSequencer: ApiSequencer
): suspend (BaseSwitch) -> Unit {
    override suspend fun invoke(
      switch: BaseSwitch
    ) {
        HelloRequestStatus.doHelloRequest(
            producer,
            apiSequencer,
            switch.baseUrl,
            headers
        )
    }
}
