/*
 * Groups a footer's background, link and text colors as Int values.
 */
package app.content.viewmodel

data class FooterTheme(
    @JvmField
    val backgroundColor : Int,
    @JvmField
    val linkColor : Int,
    @JvmField
    val textColor : Int,
)
