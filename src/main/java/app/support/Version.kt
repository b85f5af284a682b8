/*
 * Fixed version 1.8.20, packed into one Int code with one byte for each component. Comparison,
 * equality and hashing all use that code alone.
 */
package app.support

class Version : Comparable<Version> {
    val major: Int
    val minor: Int
    val patch: Int
    val code: Int

    init {
        major = 1
        minor = 8
        patch = 20
        require(major in 0..255) { "Version components are out of range: $major.$minor.$patch" }
        require(minor in 0..255) { "Version components are out of range: $major.$minor.$patch" }
        require(patch in 0..255) { "Version components are out of range: $major.$minor.$patch" }

        // For 1.8.20 this gives 1*65536 + 8*256 + 20 = 67604.
        code = major * 65536 + minor * 256 + patch
    }

    /**
     * The range checks keep every code within 0..16777215, so this subtraction cannot overflow.
     */
    override fun compareTo(other: Version): Int = code - other.code

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val other = other as? Version ?: return false
        return code == other.code
    }

    override fun hashCode(): Int = code

    override fun toString(): String = "$major.$minor.$patch"

    companion object {
        val CURRENT: Version = Version()
    }
}
