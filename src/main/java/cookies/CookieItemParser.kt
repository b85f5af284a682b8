/*
 * Turns one JSON object string into a CookieItem, returning null instead of throwing on bad input.
 */
package cookies

import app.util.getTextOrNull
import app.util.parseJson
import logging.Log2

object CookieItemParser : (String) -> CookieItem? {

    override operator fun invoke(json: String): CookieItem? {
        return try {
            val rootNode = parseJson(json)
            val domainAndPath = rootNode.getTextOrNull("domainAndPath")
            val name = rootNode.getTextOrNull("name")
            val setCookieHeader = rootNode.getTextOrNull("setCookieHeader")

            // All three fields are required. A null from any lookup raises an exception that the
            // catch below turns into a logged null result.
            if (domainAndPath != null && name != null && setCookieHeader != null) {
                CookieItem(domainAndPath, name, setCookieHeader)
            } else {
                throw Exception("Null value when trying to create CookieItem")
            }
        } catch (t: Throwable) {
            Log2.d(t, "Error creating CookieItem from JSON: $json")
            null
        }
    }
}
