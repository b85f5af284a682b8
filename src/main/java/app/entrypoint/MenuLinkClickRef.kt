/*
 * Passes a clicked menu link to the handler, with an action chosen by the link's id.
 */
package app.entrypoint

import app.api.sequencer.MenuLink
import usermenu.UserMenuLinkHandler

internal class MenuLinkClickRef(private val handler: UserMenuLinkHandler) {

    operator fun invoke(link: MenuLink) {
        // The sets are checked in order, so an id found in both primary and secondary sets gets
        // the primary action.
        when (link.id) {
            in handler.primaryLinkIds -> handler.handleLink(link, handler.primaryAction)
            in handler.secondaryLinkIds -> handler.handleLink(link, handler.secondaryAction)
            else -> handler.handleLink(link, handler.defaultAction)
        }
    }
}
