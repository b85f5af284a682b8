/*
 * Serializes a MenusApiResponse into JSON with optional "user" and "navigation" objects. Each
 * menu's sections pass through MenuSectionNodeWriter and then buildObjectNode to fill a "sections"
 * array. The navigation menu can also add a search form and a footer built the same way. A null
 * response yields null.
 */
package app.api.sequencer

import app.util.buildObjectNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode

object PageJsonWriter : (MenusApiResponse?) -> String? {

    override operator fun invoke(
        menusApiResponse: MenusApiResponse?
    ): String? {
        menusApiResponse ?: return null
        val objectMapper = ObjectMapper()
        val rootNode: ObjectNode = objectMapper.createObjectNode()
        // Each menu object is written only when that menu exists; with neither menu the result is
        // "{}".
        menusApiResponse.userMenu?.let { userMenu ->
            rootNode.putObject("user").also { userNode ->
                userNode.put("title", userMenu.title)
                userNode.put("image", userMenu.iconUrl)
                // Each section becomes its own object node in turn, so the array keeps the order
                // of menuSections.
                userNode.putArray("sections").addAll(
                    userMenu
                        .menuSections
                        .map(::MenuSectionNodeWriter)
                        .map(::buildObjectNode)
                )
                userNode.put("titleOpen", userMenu.openLabel)
                userNode.put("titleClose", userMenu.closeLabel)
            }
        }
        menusApiResponse.navigationMenu?.let { navigationMenu ->
            rootNode.putObject("navigation").also { navNode ->
                navNode.put("title", navigationMenu.title)
                navNode.put("image", navigationMenu.iconUrl)
                navNode.putArray("sections")
                    .addAll(
                        navigationMenu
                            .menuSections
                            .map(::MenuSectionNodeWriter)
                            .map(::buildObjectNode)
                    )
                // siteSearchForm and footer are left out entirely when their source is absent,
                // whereas titles and labels written with put become JSON null.
                navigationMenu.searchInput?.let { searchInput ->
                    navNode.set<ObjectNode>("siteSearchForm", buildObjectNode(MenuSearchInputNodeInit(searchInput)))
                }
                navigationMenu.menuFooter?.let { menuFooter ->
                    navNode.set<ObjectNode>("footer", buildObjectNode(MenuFooterJsonBuilder(menuFooter)))
                }
                navNode.put("titleOpen", navigationMenu.openLabel)
                navNode.put("titleClose", navigationMenu.closeLabel)
            }
        }
        return objectMapper.writeValueAsString(rootNode)
    }
}
