package cookies

import app.util.getTextOrNull
import app.util.parseJson
import timber.log.Timber

object CookieItemParser : (String) -> CookieItem? {

    override operator fun invoke(json: String): CookieItem? {
        return try {
            val rootNode = parseJson(json)
            val domainAndPath = rootNode.getTextOrNull("domainAndPath")
            val name = rootNode.getTextOrNull("name")
            val setCookieHeader = rootNode.getTextOrNull("setCookieHeader")

            // All three fields must be present; a missing one throws into the catch below.
            if (domainAndPath != null && name != null && setCookieHeader != null) {
                CookieItem(domainAndPath, name, setCookieHeader)
            } else {
                throw Exception("Null value when trying to create CookieItem")
            }
        } catch (t: Throwable) {
            // Any parse or missing-field failure is logged and becomes null instead of
            // propagating.
            Timber.d(t, "Error creating CookieItem from JSON: $json")
            null
        }
    }
}
