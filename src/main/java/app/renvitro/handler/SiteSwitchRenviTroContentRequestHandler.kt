/*
 * Routes renviTro requests of type "site" to a site switch. A request matches when its
 * "_renvitro_siteswitch" parameter equals the id of a site in the current sites config and that
 * site has a non-null root URL. The handle method repeats the lookup against the config's current
 * value. It pairs the site's URL with an origin URL and emits the pair as a location switch on the
 * launch-URL store's events. The emit runs in a coroutine, and handle returns Ignored without
 * waiting for it.
 */
package app.renvitro.handler

import app.auth.LaunchUrlStore
import app.auth.LocationSwitch
import app.content.WebContentRequest
import app.routing.Route
import app.api.sequencer.SitesApiResponse
import app.utils.UrlUtils
import content.pipeline.ContentRequestResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import logging.Logger

/**
 * Handles "site" requests whose "_renvitro_siteswitch" value names a configured site that has a URL.
 */
class SiteSwitchRenviTroContentRequestHandler(
    private val siteRequestRepository: LaunchUrlStore,
    private val sitesConfigs: StateFlow<SitesApiResponse?>,
    private val coroutineScope: CoroutineScope,
) : Route {

    override fun matches(contentRequest: WebContentRequest): Boolean {
        // A null config, a missing parameter or no site with that id makes the result false. When
        // several sites share an id, the first one decides.
        val result =
            contentRequest.renviTro.type == "site" &&
                sitesConfigs.value
                    ?.sites
                    ?.firstOrNull {
                        it.id == contentRequest.renviTro.getParameter("_renvitro_siteswitch")
                    }?.rootUrl != null
        Logger.log("canHandleContentRequest: $result")
        return result
    }

    override fun handle(contentRequest: WebContentRequest): ContentRequestResult {
        checkCanHandle(contentRequest)
        val sitesKey = contentRequest.renviTro.getParameter("_renvitro_siteswitch")
        // The non-null assertion holds only while the config still contains the matched site with
        // a root URL. If the config changes to drop that site between matches and handle, this
        // line throws.
        val siteUrl =
            sitesConfigs.value
                ?.sites
                ?.firstOrNull { it.id == sitesKey }
                ?.rootUrl!!
        // When externalUrl is null the site URL is used instead. Otherwise externalUrl has its
        // query stripped.
        val origSitesConfig =
            (contentRequest.renviTro.externalUrl)?.let(UrlUtils::stripQuery) ?: siteUrl
        // The emit is a suspending call, so it runs in the handler's scope instead of on the
        // calling thread.
        coroutineScope.launch {
            siteRequestRepository.urlEvents.emit(
                LocationSwitch(
                    siteUrl,
                    origSitesConfig,
                ),
            )
        }
        return ContentRequestResult.Ignored
    }
}
