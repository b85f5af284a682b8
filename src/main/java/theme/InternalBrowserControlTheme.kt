package theme

/**
 * Button and background colors for the in-app browser controls; iconStyle may be null.
 */
data class InternalBrowserControlTheme(
    val backButtonColor: Int,
    val forwardButtonColor: Int,
    val externalButtonColor: Int,
    val refreshButtonColor: Int,
    val backgroundColor: Int,
    val iconStyle: String?
)
