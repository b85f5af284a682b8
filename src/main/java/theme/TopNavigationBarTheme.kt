/*
 * Top bar background and text colors, plus an optional icon style name.
 */
package theme

data class TopNavigationBarTheme(
    @JvmField
    val backgroundColor: Int,
    @JvmField
    val textColor: Int,
    @JvmField
    val iconStyle: String?
)
