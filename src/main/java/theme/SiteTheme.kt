package theme

/**
 * Entry point for Site theming for the application. It aims to
 * aggregate different specific theming categories based on the app
 * screen areas or components.
 */
data class SiteTheme(
    val contentBackgroundColor: Int,
    val baseFontSize: Int,
    val topNavigationBarTheme: TopNavigationBarTheme,
    val bottomTabBarTheme: BottomTabBarTheme,
    val userMenuTheme: UserMenuTheme,
    val navigationMenuTheme: NavigationMenuTheme,
    val internalBrowserControlTheme: InternalBrowserControlTheme
)
