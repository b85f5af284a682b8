/*
 * Colors for the in-app browser's back, forward, external and refresh buttons and its background,
 * plus a nullable icon style string.
 */
package theme

data class InternalBrowserControlTheme(
    @JvmField
    val backButtonColor: Int,
    @JvmField
    val forwardButtonColor: Int,
    @JvmField
    val externalButtonColor: Int,
    @JvmField
    val refreshButtonColor: Int,
    @JvmField
    val backgroundColor: Int,
    @JvmField
    val iconStyle: String?
)
