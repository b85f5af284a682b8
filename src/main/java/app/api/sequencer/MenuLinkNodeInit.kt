/*
 * Acts as an initializer that copies a MenuLink into a Jackson ObjectNode. Jackson writes null
 * fields as JSON null instead of leaving them out.
 */
package app.api.sequencer

import com.fasterxml.jackson.databind.node.ObjectNode

class MenuLinkNodeInit(
    private val link: MenuLink
): (ObjectNode) -> Unit {
    override fun invoke(
        objectNode: ObjectNode
    ) {
        objectNode.put("id", link.id)
        objectNode.put("title", link.title)
        objectNode.put("subtitle", link.subtitle)
        // Some JSON keys differ from the property names: linkUrl is written as url, iconUrl as
        // image and iconImageDescription as imageAlt.
        objectNode.put("url", link.linkUrl)
        objectNode.put("image", link.iconUrl)
        objectNode.put("imageAlt", link.iconImageDescription)
    }
}
