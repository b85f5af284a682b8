package app.content.viewmodel

/**
 * Colors are Ints; linkColor is used for footer text when a url exists.
 */
data class FooterTheme(
    val backgroundColor : Int,
    val linkColor : Int,
    val textColor : Int,
)
