/*
 * Writes a MenuFooter's four fields into a caller-supplied Jackson ObjectNode, renaming siteUrl to
 * siteTextURL; null fields become JSON nulls.
 */
package app.api.sequencer

import com.fasterxml.jackson.databind.node.ObjectNode

class MenuFooterJsonBuilder(private val footer: MenuFooter) : Function1<ObjectNode, Unit> {

    override fun invoke(objectNode: ObjectNode) {
        objectNode.put("html", footer.html)
        objectNode.put("siteText", footer.siteText)
        objectNode.put("siteTextURL", footer.siteUrl)
        objectNode.put("height", footer.height)
    }

}
