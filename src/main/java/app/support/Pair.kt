/*
 * Serializable pair of values whose equality and hash come from both components, so two pairs with
 * equal first and second values are equal and hash alike.
 */
package app.support

import java.io.Serializable

class Pair<A, B>(val first: A, val second: B) : Serializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Pair<*, *>) return false
        if (first != other.first) return false
        if (second != other.second) return false
        return true
    }

    override fun hashCode(): Int {
        var result = first?.hashCode() ?: 0
        // A null component counts as 0, so a pair whose first hashes to 1 and second to 2 gives
        // 31*1 + 2 = 33.
        result = 31 * result + (second?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "($first, $second)"
}
