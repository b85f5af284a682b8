/*
 * Wraps the collection of stored cookie items and finds one by host, path and cookie name,
 * matching the domain-plus-path keys that items are saved under.
 */
package cookies

import okhttp3.HttpUrl

class CookieItemData(val items: MutableCollection<CookieItem> = mutableSetOf()) {

    fun findCookie(items: Collection<CookieItem>, url: HttpUrl, name: String): CookieItem? {
        val firstPart = url.host + "/"
        findMatchingItem(items, firstPart, name)?.let { return it }
        var secondPart = ""
        for (part in url.pathSegments) {
            secondPart = "$secondPart/$part"
            findMatchingItem(items, url.host + secondPart, name)?.let { return it }
        }
        return null
    }

    private fun findMatchingItem(items: Collection<CookieItem>, domainAndPath: String, name: String): CookieItem? {
        return items.firstOrNull { it.domainAndPath == domainAndPath && it.name == name }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CookieItemData

        if (items != other.items) return false

        return true
    }

    override fun hashCode(): Int = items.hashCode()
}
