/*
 * Holds one stored cookie: its domain-plus-path key, its name and the full Set-Cookie header text
 * it was saved from.
 */
package cookies

// Equality only considers domainAndPath and name
class CookieItem(val domainAndPath: String, val name: String, val setCookieHeader: String) {

    /**
     * Two items keyed example.com/ and named id are equal even when their headers differ, so a set
     * keeps only one item per key and name.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CookieItem

        if (domainAndPath != other.domainAndPath) return false
        if (name != other.name) return false

        return true
    }

    /**
     * Hashes the same two fields that equals compares, so equal items always land in the same hash
     * bucket.
     */
    override fun hashCode(): Int {
        var result = domainAndPath.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }

    override fun toString(): String =
        "CookieItem(domainAndPath=$domainAndPath, name=$name, setCookieHeader=$setCookieHeader)"
}
