package theme

/**
 * Entry point for Site theming for the application. It aims to
 * aggregate different specific theming categories based on the app
 * screen areas or components.
 */
data class SiteTheme(
    @JvmField
    val contentBackgroundColor: Int,
    @JvmField
    val baseFontSize: Int,
    @JvmField
    val topNavigationBarTheme: TopNavigationBarTheme,
    @JvmField
    val bottomTabBarTheme: BottomTabBarTheme,
    @JvmField
    val userMenuTheme: UserMenuTheme,
    @JvmField
    val navigationMenuTheme: NavigationMenuTheme,
    @JvmField
    val internalBrowserControlTheme: InternalBrowserControlTheme
)
