package theme

/**
 * Top navigation bar colors; iconStyle is nullable, so readers must handle null.
 */
data class TopNavigationBarTheme(
    val backgroundColor: Int,
    val textColor: Int,
    val iconStyle: String?
)
