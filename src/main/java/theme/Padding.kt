/*
 * Padding for four sides, given in the order top, end, bottom, start by both constructors.
 */
package theme

/**
 * Value for padding.
 */
data class Padding(@JvmField val top: Int, @JvmField val end: Int, @JvmField val bottom: Int, @JvmField val start: Int) {

    /**
     * Truncates each Float toward zero and maps null to 0, so (8.7f, null, 2f, -1.5f) becomes (8,
     * 0, 2, -1).
     */
    constructor(top: Float?, end: Float?, bottom: Float?, start: Float?): this(top?.toInt() ?: 0, end?.toInt() ?: 0, bottom?.toInt() ?: 0, start?.toInt() ?: 0)

}
