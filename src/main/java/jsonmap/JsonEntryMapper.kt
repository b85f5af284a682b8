package jsonmap

import com.fasterxml.jackson.databind.JsonNode

/**
 * Maps a JSON field entry to a pair of its key and text value.
 */
internal object JsonEntryMapper : (Map.Entry<String, JsonNode>) -> Pair<String, String> {
    /**
     * asText gives an empty string for objects and arrays, not their JSON.
     */
    override fun invoke(entry: Map.Entry<String, JsonNode>): Pair<String, String> =
        Pair(entry.key, entry.value.asText())
}
