/*
 * Builds a web content request from a menu link's URL and passes it to a handler the caller gives.
 * The address is resolved by RenviTroImpl, using the app URL, base URL and application id held by
 * RenviTroCreator. The three constructor callbacks are only exposed through the action getters,
 * and openLink never calls them itself.
 */
package usermenu

import app.renvitro.RenviTroCreator
import app.api.sequencer.MenuLink
import app.auth.HttpRequestParams
import app.content.WebContentRequest
import app.renvitro.RenviTroImpl

/**
 * [UserMenuLinkHandler] turns user menu links into web content requests.
 */
class UserMenuLinkHandler(val onLinkOpened: (WebContentRequest) -> Unit,
                          val onLinkLoaded: (WebContentRequest) -> Unit,
                          val onSelectionChanged: (WebContentRequest) -> Unit) {

    val selectorKeys = setOf("__tordelor_selector_sitegroup",
        "__tordelor_selector_site",
        "__tordelor_settings"
    )

    val loginKeys = setOf("_tordelor_login_login", "_tordelor_login_logout")

    /** The names MenuLinkClickRef dispatches a link by: selector and settings ids, login ids, the rest. */
    val primaryLinkIds get() = selectorKeys
    val secondaryLinkIds get() = loginKeys
    val primaryAction get() = onLinkOpened
    val secondaryAction get() = onLinkLoaded
    val defaultAction get() = onSelectionChanged
    /**
     * Same as openLink, under a second name.
     */
    fun handleLink(link: MenuLink, handler: (WebContentRequest) -> Unit) = openLink(link, handler)

    fun openLink(link: MenuLink, handler: (WebContentRequest) -> Unit): Unit {
        // The handler gets nothing when the link has no URL or the resolved externalUrl is null,
        // while an uninitialized RenviTroCreator throws instead of returning quietly.
        val request: WebContentRequest? = link.linkUrl
            ?.let {
                val appUrl = RenviTroCreator.getAppUrl
                val baseUrl = RenviTroCreator.getBaseUrl
                if (appUrl == null || baseUrl == null) {
                    throw Exception("RenviTroCreator.init() must be called before calling create()")
                }
                val applicationId = RenviTroCreator.getApplicationId
                    ?: throw UninitializedPropertyAccessException("lateinit property getApplicationId has not been initialized")
                RenviTroImpl(it, appUrl, baseUrl, applicationId)
            }
            ?.let { renviTro ->
                renviTro.externalUrl?.let { WebContentRequest(renviTro, HttpRequestParams(requestUrl = it)) }
            }
        if (request != null) handler(request)
    }
}
