/*
 * Parses a response string into a LocateSiteApiResponse from its "prompt" object and "summary"
 * text. A missing prompt gives an empty map, and null prompt values become empty strings.
 */
package app.api.sequencer

import app.util.fieldsToMap
import app.util.getTextOrNull
import app.util.parseJson

object PromptResponseParser: (String) -> LocateSiteApiResponse {
    override fun invoke(jsonString: String): LocateSiteApiResponse {
        val rootNode = jsonString.parseJson()
        val promptFields = rootNode.get("prompt")?.fieldsToMap()
        return LocateSiteApiResponse(
            promptData = promptFields?.mapValues { it.value ?: "" } ?: emptyMap(),
            summary = rootNode.getTextOrNull("summary")
        )
    }
}
