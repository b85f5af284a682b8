package theme

/**
 * Colors for the bottom tab bar, its top border and item badges.
 */
data class BottomTabBarTheme(
    val backgroundColor: Int,
    val topBorderColor: Int,
    val selectedItemColor: Int,
    val unselectedItemColor: Int,
    val badgeBackgroundColor: Int,
    val badgeTextColor: Int
)
