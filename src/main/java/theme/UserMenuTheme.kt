/*
 * Describes the user menu's look: a popup drawable and its padding, plus the same heading, link
 * and footer values as the common menu theme. The factory's createDefault builds a default
 * CommonMenuTheme with link size 16, copies its fields across one by one, and adds a popup
 * background tinted with the nav menu background color. The two body properties mirror linkColor
 * and linkTextSize. Because they sit outside the constructor, equals and copy ignore them, and
 * copy recomputes them from the new values.
 */
package theme

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import edu.sfsu.m.R
import app.resources.ResourceProvider

data class UserMenuTheme(
    @JvmField
    val popupMenuBackground: Drawable?,
    @JvmField
    val popupMenuPadding: Padding,
    @JvmField
    val headingPadding: Padding,
    @JvmField
    val headingTextColor: Int,
    @JvmField
    val headingBackgroundColor: Int,
    @JvmField
    val linkBackgroundColor: Int,
    @JvmField
    val linkColor: Int,
    @JvmField
    val linkSelectedColor: Int,
    @JvmField
    val linkSecondaryColor: Int,
    @JvmField
    val linkTextSize: Float,
    @JvmField
    val linkSecondaryTextSize: Float,
    @JvmField
    val linkContainerPaddingIfIconVisible: Padding,
    @JvmField
    val linkContainerPaddingIfIconNotVisible: Padding,
    @JvmField
    val footerTextColor: Int
) {

    /** Text color of a link's title, the theme's link color. */
    @JvmField val linkPrimaryTextColor: Int = linkColor

    /** Text size of a link's title, the theme's link text size. */
    @JvmField val linkHeadingTextSize: Float = linkTextSize

    /**
     * A single shared factory instance, reached as UserMenuTheme.factory.
     */
    companion object {
        val factory = UserMenuThemeFactory()
    }

    class UserMenuThemeFactory {

        fun createDefault(resourceProvider: ResourceProvider): UserMenuTheme {
            // user menu links use a 16 sp font size
            val common = CommonMenuTheme.factory.createDefault(resourceProvider, 16)
            // The popup is tinted with the same background color resource that the common theme
            // uses for its heading and link rows.
            val backgroundDrawable = createPopupBackground(resourceProvider, resourceProvider.getColor(R.color.defaultNavmenuBackgroundColor))
            val defaultPadding = resourceProvider.resources.getInteger(R.integer.menuPadding)
            // menuPadding is an integer resource used as raw pixels for the top and bottom; end
            // and start are fixed at 4. A resource value of 8 gives Padding(8, 4, 8, 4).
            val popupMenuPadding = Padding(defaultPadding, 4, defaultPadding, 4)
            return UserMenuTheme(
                popupMenuBackground = backgroundDrawable,
                popupMenuPadding = popupMenuPadding,
                headingPadding = common.headingPadding,
                headingTextColor = common.headingTextColor,
                headingBackgroundColor = common.headingBackgroundColor,
                linkBackgroundColor = common.linkBackgroundColor,
                linkColor = common.linkColor,
                linkSelectedColor = common.linkSelectedColor,
                linkSecondaryColor = common.linkSecondaryColor,
                linkTextSize = common.linkTextSize,
                linkSecondaryTextSize = common.linkSecondaryTextSize,
                linkContainerPaddingIfIconVisible = common.linkContainerPaddingIfIconVisible,
                linkContainerPaddingIfIconNotVisible = common.linkContainerPaddingIfIconNotVisible,
                footerTextColor = common.footerTextColor
            )
        }

        /**
         * Loads the user menu background drawable and applies a color filter to it. The return
         * type is nullable, yet this body returns the loaded drawable on every call.
         */
        fun createPopupBackground(resourceProvider: ResourceProvider, color: Int): Drawable? {
            val background: Drawable = resourceProvider.resources.getDrawable(R.drawable.bg_usermenu)
            // MULTIPLY multiplies each drawable pixel by the given color, so white areas take
            // exactly that color and darker areas stay darker.
            background.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
            return background
        }

    }

}
