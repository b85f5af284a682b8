/*
 * Immutable set of six integer colors for the bottom tab bar, including the badge's background and
 * text.
 */
package theme

data class BottomTabBarTheme(
    @JvmField
    val backgroundColor: Int,
    @JvmField
    val topBorderColor: Int,
    @JvmField
    val selectedItemColor: Int,
    @JvmField
    val unselectedItemColor: Int,
    @JvmField
    val badgeBackgroundColor: Int,
    @JvmField
    val badgeTextColor: Int
)
