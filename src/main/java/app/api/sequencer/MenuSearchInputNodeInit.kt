/*
 * Writes a MenuSearchInput into a Jackson ObjectNode under the keys actionURL, textInputName and
 * textInputPlaceholder. Null fields become JSON nulls.
 */
package app.api.sequencer

import com.fasterxml.jackson.databind.node.ObjectNode

class MenuSearchInputNodeInit(
    private val input: MenuSearchInput
): (ObjectNode) -> Unit {
    override fun invoke(
        objectNode: ObjectNode
    ) {
        objectNode.put("actionURL", input.actionUrl)
        objectNode.put("textInputName", input.name)
        objectNode.put("textInputPlaceholder", input.placeholder)
    }
}
