/*
 * Serializes a locate-site response into JSON with a nested "prompt" object built from promptData
 * and a "summary" field; a null response yields null.
 */
package app.api.sequencer

import app.util.toObjectNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode

object LocateSiteJsonWriter : (LocateSiteApiResponse?) -> String? {

    override fun invoke(
        locateSiteApiResponse: LocateSiteApiResponse?
    ): String? {
        locateSiteApiResponse ?: return null
        val objectMapper = ObjectMapper()
        val rootNode: ObjectNode = objectMapper.createObjectNode()
        rootNode.set<ObjectNode>("prompt", locateSiteApiResponse.promptData.toObjectNode())
        // A missing summary is written as JSON null, not omitted.
        rootNode.put("summary", locateSiteApiResponse.summary)
        return objectMapper.writeValueAsString(rootNode)
    }
}
