/*
 * A content request with no navigator and no parameters; every instance equals every other, so any
 * two are interchangeable in sets and maps.
 */
package app.content

import app.renvitro.MutableRenviTro

/**
 * Passes nulls to the base class, matching the null overrides below.
 */
internal class NativeContentRequest protected constructor() : ContentConfigHolder(null, null) {
    override val navigator: ContentEvent? get() = null
    override val parameters: MutableRenviTro? get() = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NativeContentRequest) return false
        return true
    }

    // All instances are equal, so they share the same hash
    override fun hashCode(): Int = javaClass.hashCode()

    override fun toString(): String =
        "NativeContentRequest(renviTro=null, contentStackManipulation=null, createNativeViewModel=null)"
}
