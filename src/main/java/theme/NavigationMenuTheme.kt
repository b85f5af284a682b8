/*
 * Navigation menu look, exposed as plain Java fields.
 */
package theme

/**
 * Holds the same twelve fields, with the same names and types, as CommonMenuTheme. Link rows have
 * two container paddings, one for when an icon is visible and one for when it is not.
 */
data class NavigationMenuTheme(
    @JvmField
    val headingPadding: Padding,
    @JvmField
    val headingTextColor: Int,
    @JvmField
    val headingBackgroundColor: Int,
    @JvmField
    val linkBackgroundColor: Int,
    @JvmField
    val linkColor: Int,
    @JvmField
    val linkSelectedColor: Int,
    @JvmField
    val linkSecondaryColor: Int,
    @JvmField
    val footerTextColor: Int,
    @JvmField
    val linkTextSize: Float,
    @JvmField
    val linkSecondaryTextSize: Float,
    @JvmField
    val linkContainerPaddingIfIconVisible: Padding,
    @JvmField
    val linkContainerPaddingIfIconNotVisible: Padding
)
