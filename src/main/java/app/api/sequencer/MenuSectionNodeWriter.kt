/*
 * Writes a MenuSection into a Jackson ObjectNode, with each link built as its own object inside a
 * links array.
 */
package app.api.sequencer

import app.util.buildObjectNode
import com.fasterxml.jackson.databind.node.ObjectNode

class MenuSectionNodeWriter(private val section: MenuSection) : (ObjectNode) -> Unit {
    override fun invoke(on: ObjectNode) {
        with(on) {
            put("id", section.id)
            put("type", section.type)
            put("heading", section.heading)

            // putArray replaces any existing links field with a new empty array.
            val links = putArray("links")
            links.addAll(
                section.links.map { buildObjectNode(MenuLinkNodeInit(it)) }
            )
        }
    }
}
