/*
 * Parses a menus JSON node into an optional user menu and an optional navigation menu, and both
 * use MenuSection.parse for their sections. A menu is null when its node is missing or fails
 * hasFields. The user menu is also dropped when it has no sections. A missing title becomes an
 * empty string, and a footer is kept only when it has non-blank text or HTML.
 */
package app.api.sequencer

import app.util.getIntOrNull
import app.util.getTextOrNull
import app.util.hasFields
import com.fasterxml.jackson.databind.JsonNode

data class MenusApiResponse(
    val userMenu: UserMenuApiResponse?,
    val navigationMenu: NavigationMenuApiResponse?,
) {
    companion object MenusApiResponseParser {
        fun parse(node: JsonNode): MenusApiResponse {
            // If the user node is missing, or hasFields is false for it, takeIf gives null and the
            // user menu is null.
            val userNode = node.get("user")?.takeIf { it.hasFields() }
            val userMenu = if(userNode != null) {
                val sections = userNode.get("sections")?.map {
                    MenuSection.parse(it)
                } ?: emptyList()

                // A user menu with zero sections is returned as null instead of being built empty.
                // The navigation menu below has no such check.
                if (sections.isNotEmpty()) {
                    val title = userNode.getTextOrNull("title") ?: ""
                    val imageUrl = userNode.getTextOrNull("image")
                    val titleOpen = userNode.getTextOrNull("titleOpen")
                    val titleClose = userNode.getTextOrNull("titleClose")

                    UserMenuApiResponse(title, imageUrl, sections, titleOpen, titleClose)
                } else null
            } else null

            val navigationNode = node.get("navigation")?.takeIf { it.hasFields() }
            val navigationMenu = if(navigationNode != null) {
                val title = navigationNode.getTextOrNull("title") ?: ""
                val imageUrl = navigationNode.getTextOrNull("image")
                // If sections is missing, the navigation menu is still built, with an empty
                // section list.
                val sections = navigationNode.get("sections")?.let { n -> n.map {
                    val section = MenuSection.parse(it)
                    section
                }
                } ?: emptyList()
                val searchFormNode = navigationNode.get("siteSearchForm")
                // An explicit JSON null for siteSearchForm counts as missing, so no empty search
                // form is built from it.
                val searchForm = if (searchFormNode != null && !searchFormNode.isNull) {
                    val actionUrl = searchFormNode.getTextOrNull("actionURL")
                    val textInputName = searchFormNode.getTextOrNull("textInputName")
                    val textInputPlaceholder = searchFormNode.getTextOrNull("textInputPlaceholder")
                    MenuSearchInput(actionUrl, textInputName, textInputPlaceholder)
                } else null

                val footerNode = navigationNode.get("footer")
                val footer = if(footerNode != null) {
                    val html = footerNode.getTextOrNull("html")
                    val siteText = footerNode.getTextOrNull("siteText")
                    val siteTextUrl = footerNode.getTextOrNull("siteTextURL")
                    val height = footerNode.getIntOrNull("height")

                    val footer = MenuFooter(html, siteText, siteTextUrl, height)
                    // For example, a footer with only height and siteTextURL is discarded, because
                    // siteText and html are both null or blank.
                    if (siteText.isNullOrBlank() && html.isNullOrBlank()) {
                        null
                    } else {
                        footer
                    }
                } else null

                val titleOpen = navigationNode.getTextOrNull("titleOpen")
                val titleClose = navigationNode.getTextOrNull("titleClose")

                val menu = NavigationMenuApiResponse(title, imageUrl, sections, searchForm, footer, titleOpen, titleClose)
                menu

            } else null

            // Either field may be null here, so callers must handle a response with no menus.
            val appMenu = MenusApiResponse(
                userMenu = userMenu,
                navigationMenu = navigationMenu
            )
            return appMenu
        }
    }
}
