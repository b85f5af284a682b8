package app.util

import theme.TopNavigationBarTheme
import java.util.Locale

object ThemeUtils {
    /**
     * A bar whose icon style is "dark" (any case) is light and takes dark icons. No theme or no
     * style counts as a dark bar.
     */
    @JvmStatic
    fun isLightTheme(theme: TopNavigationBarTheme?): Boolean =
        theme?.iconStyle?.lowercase(Locale.ENGLISH) == "dark"
}
