/*
 * Maps one JSON field to a Capability named by its key; Jackson's booleanValue gives false for a
 * non-boolean value.
 */
package app.api.sequencer

import com.fasterxml.jackson.databind.JsonNode

object CapabilityMapper: (Map.Entry<String, JsonNode>) -> Capability {
    override fun invoke(jsonEntry: Map.Entry<String, JsonNode>): Capability {
        return Capability(
            capabilityName = jsonEntry.key,
            isEnabled = jsonEntry.value.booleanValue()
        )
    }
}
