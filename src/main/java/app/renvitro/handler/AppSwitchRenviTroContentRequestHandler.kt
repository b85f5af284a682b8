/*
 * Routes requests whose renviTro type is exactly "app" to the launch URL store instead of loading
 * them. handle passes the external URL through UrlUtils.stripQuery and then
 * StringUtils.trimTrailingSlashes. It emits the result on urlEvents from a coroutine in the given
 * scope and returns Ignored at once, so the result never waits for the emit.
 */
package app.renvitro.handler

import app.content.WebContentRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.Logger
import content.pipeline.ContentRequestResult
import app.auth.LocationSwitch as LaunchUrlRequest
import app.auth.LaunchUrlStore
import app.routing.Route
import app.utils.VersionUtils as StringUtils
import app.utils.UrlUtils

internal class AppSwitchRenviTroContentRequestHandler(
    private val siteRequestRepository: LaunchUrlStore,
    private val coroutineScope: CoroutineScope,
) : Route {

    override fun matches(contentRequest: WebContentRequest): Boolean = (contentRequest.renviTro.type == "app").also {
        Logger.debug("canHandleContentRequest: $it")
    }

    override fun handle(contentRequest: WebContentRequest): ContentRequestResult {
        checkCanHandle(contentRequest)
        // A null externalUrl emits nothing, but the request is still reported as Ignored.
        contentRequest.renviTro.externalUrl?.also {
            StringUtils.trimTrailingSlashes(UrlUtils.stripQuery(it)).let { url ->
                coroutineScope.launch {
                    // emit is a suspending call, which is why it runs inside launch; the same
                    // cleaned URL fills both constructor arguments.
                    siteRequestRepository.urlEvents.emit(
                        LaunchUrlRequest(url, url)
                    )
                }
            }
        }

        return ContentRequestResult.Ignored
    }
}
