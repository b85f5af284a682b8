/*
 * Turns one JSON field into a pair of its key and the PageLink parsed from its value, ready for
 * toMap.
 */
package app.api.sequencer

import com.fasterxml.jackson.databind.JsonNode
import page.PageLink

object JsonEntryPairMapper : (Map.Entry<String, JsonNode>) -> Pair<String, PageLink> {
    override fun invoke(jsonEntry: Map.Entry<String, JsonNode>): Pair<String, PageLink> {
        return jsonEntry.key to PageLink.parse(jsonEntry.value)
    }
}
