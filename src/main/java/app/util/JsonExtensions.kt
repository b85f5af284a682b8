package app.util

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Returns the [JsonNode] stored under the [fieldName] field of the current [JsonNode].
 * If the field does not exist, is a null node or is not a value node, this function will
 * return `null`.
 *
 * @param fieldName The name of the field that will be looked up.
 * @return Returns the value node found under [fieldName] or `null` if it could not be found.
 */
internal fun JsonNode.getValueOrNull(fieldName: String): JsonNode? =
    get(fieldName)?.takeIf { !it.isNull && it.isValueNode }

/**
 * Returns the [JsonNode] stored under the [fieldName] field of the current [JsonNode].
 * If the field does not exist or is of an incompatible type, this function will return `null`.
 *
 * @param fieldName The name of the field that will be looked up.
 * @return Returns the node found under [fieldName] in an `ObjectNode` representation
 * or `null` if the node could not be found or not of `ObjectNode` type.
 * @see ObjectNode
 */
internal fun JsonNode.getObjectOrNull(fieldName: String): JsonNode? =
    get(fieldName)?.takeIf { !it.isNull && it.isObject }

/**
 * Retrieves a list of [T] from this Json node's fields. If this node does not have
 * fields, returns an empty list.
 *
 * ```
 *  val keys: List<String> = node.mapFields { it.key }
 * ```
 *
 * @param transform Transform that takes a field entry of this node and
 * returns an instance of type [T].
 */
internal fun <T> JsonNode.mapFields(
  transform: (Map.Entry<String, JsonNode>) -> T
): List<T> = fields().asSequence().map(transform).toList()

/**
 * Creates map representation of this json node fields. If this node does not have
 * fields, returns `emptyMap()`.
 *
 * ```
 *  val alloyTagsMap = sidecar.alloyTags.fieldsToMap()
 *  alloyTagsMap.forEach {
 *    k, v -> println("$k:$v")
 *  }
 * ```
 * @return Map representation of this node's fields.
 */
internal fun JsonNode.fieldsToMap(): Map<String, String?> =
    fields().asSequence().associate {
      // A JSON null becomes the text "null" rather than a Kotlin null, and objects or arrays give
      // no content. For example, {"a":1,"b":true} maps to a="1" and b="true".
      it.key to it.value?.asText()
    }

/**
 * Returns `true` if the current node is an object with at least one field.
 *
 * ```
 *  val message = "{\"a\": \"1\"}"
 *  val objectNode = message.parseJson()
 *  assert(objectNode.hasFields())
 * ```
 * @see [fieldsToMap]
 */
internal fun JsonNode.hasFields(): Boolean {
  // The isObject check matters because a non-empty array also has size() > 0. So [1] gives false,
  // and so does {}.
  return isObject && size() > 0
}

/**
 * Parses this String as a [JsonNode] instance assuming it is a valid
 * Json representation of a node. This function might throw an exception
 * for an invalid Json node mapping occurs.
 *
 * @return Returns the Json object mapping for this String.
 */
internal fun String.parseJson(): JsonNode = ObjectMapper().readTree(this)

/**
 * Parses this String as a Json list of strings mapped to [Q] instances
 * for those which the conversion occurred successfully.
 *
 * @param itemFromJson Transform used to convert a list item into an
 * instance of type [Q]. This mapping might fail, and the the absence of a value
 * would be denoted by returning `null` by it.
 */
@Throws(IOException::class)
internal fun <Q> String.parseJsonList(
  itemFromJson: (String) -> Q?
): List<Q> = ObjectMapper()
    .readValue(this, object : TypeReference<List<String>>() {}).map(itemFromJson).filterNotNull()

/**
 * Converts a map of String keys and values to a [ObjectNode] representation.
 *
 * @return Receiver map converted to an `ObjectNode`.
 */
internal fun Map<String, String?>.toObjectNode(): ObjectNode = ObjectMapper()
    .createObjectNode().let {
      // Fields are added in the map's iteration order, which is insertion order for a
      // LinkedHashMap.
      for (entry in this) {
        // A null value is stored as a JSON null node, so the key is still present.
        it.put(entry.key, entry.value)
      }
      // The populated node is what let returns, and so what this function returns.
      return@let it
    }

/**
 * Builds a new [ObjectNode] instance using the [populateObjectNode] block function.
 * Usage example:
 *
 * ```
 *  buildObjectNode {
 *    put("key", "value")
 *  }
 * ```
 */
internal fun buildObjectNode(populateObjectNode: ObjectNode.() -> Unit): ObjectNode =
    ObjectMapper().createObjectNode().also(populateObjectNode)

/**
 * @see JsonNode.getValueOrNull
 */
internal fun JsonNode.getTextOrNull(fieldName: String) =
    getValueOrNull(fieldName)?.asText()?.trim()

/**
 * @see JsonNode.getValueOrNull
 */
internal fun JsonNode.getLongOrNull(fieldName: String) =
    getValueOrNull(fieldName)?.asLong()

/**
 * @see JsonNode.getValueOrNull
 */
internal fun JsonNode.getIntOrNull(fieldName: String) =
    getValueOrNull(fieldName)?.asInt()

/**
 * @see JsonNode.getValueOrNull
 */
internal fun JsonNode.getFloatOrNull(fieldName: String) =
    getDoubleOrNull(fieldName)?.toFloat()

/**
 * @see JsonNode.getValueOrNull
 */
internal fun JsonNode.getDoubleOrNull(fieldName: String) =
    getValueOrNull(fieldName)?.asDouble()

/**
 * @see JsonNode.getValueOrNull
 */
internal fun JsonNode.getBooleanOrNull(fieldName: String) =
    getValueOrNull(fieldName)?.asBoolean()

/**
 * Parses [json] as a [JsonNode], for callers that pass the text as an argument.
 */
@JvmName("parseJsonText")
internal fun parseJson(json: String): JsonNode = json.parseJson()

/**
 * Parses [json] as a Json list of strings mapped with [itemFromJson], for callers that pass the
 * text as an argument.
 */
@Throws(IOException::class)
@JvmName("parseJsonTextList")
internal fun <Q> parseJsonList(json: String, itemFromJson: (String) -> Q?): List<Q> = json.parseJsonList(itemFromJson)
