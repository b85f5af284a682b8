/*
 * Builds a SiteConfigApiResponse from a site config response string. It checks the root's command,
 * reads a SiteTheme from response.theme, then reads the navbar image, the navigation group links
 * and the top-nav flag. Each theme color is read from JSON with a fallback color resource fetched
 * from the sequencer's resourceProvider. Without a theme object, every part of SiteTheme is built
 * from those resources with a base font size of 16. A second parser in the file reads a cached
 * hello response back from its root node.
 */
package app.api.sequencer

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable

import edu.sfsu.m.R
import app.util.getBooleanOrNull
import app.util.getTextOrNull
import app.util.mapFields
import app.util.parseJson
import theme.BottomTabBarTheme
import theme.CommonMenuTheme
import theme.InternalBrowserControlTheme
import theme.NavigationMenuTheme
import theme.Padding
import theme.SiteTheme
import theme.TopNavigationBarTheme
import theme.UserMenuTheme
import theme.parseColor
import theme.parseSize

/**
 * Keeps the ApiSequencer only to reach its resourceProvider, which invoke reads afresh on each
 * call for every fallback color and resource.
 */
class SiteConfigParser(private val apiSequencer: ApiSequencer) : Function1<String, SiteConfigApiResponse> {
    override fun invoke(responseText: String): SiteConfigApiResponse {
        val resourceProvider = apiSequencer.resourceProvider
        val rootNode = responseText.parseJson()
        // The root is checked against the "siteconfig" command before anything else is read.
        // Whatever checkCommand does on a mismatch therefore happens before any resource lookup.
        UnexpectedCommandException.validator.checkCommand(rootNode, "siteconfig")
        // Everything after this, the theme included, is read from under "response", not from the
        // root.
        val responseNode = rootNode.get("response")
        val themeNode = responseNode.get("theme")
        // Only the presence of "theme" picks the branch. A theme object with none of the known
        // keys still takes this path, where every color gets its resource default.
        val theme: SiteTheme =
            if (themeNode != null) {
                // 16 is passed as both extra arguments to parseSize. The size is reused for both
                // menu themes and stored on SiteTheme.
                val fontSizeBase =
                    parseSize(themeNode.get("base_font_size"), 16, 16)
                val defaultContentBackgroundColor =
                    resourceProvider.getColor(R.color.bodyBackground)
                // body_background_color is looked up with findValue. In Jackson, that searches the
                // theme node and all nested nodes and returns the first match, unlike the plain
                // get used for navmenu_list_background_color below.
                val contentBackgroundColor =
                    parseColor(
                        themeNode.findValue("body_background_color"),
                        defaultContentBackgroundColor,
                    )

                val defaultNavbarBackgroundColor =
                    resourceProvider.getColor(R.color.defaultNavbarBackgroundColor)
                val defaultNavtextColor =
                    resourceProvider.getColor(R.color.defaultNavmenuTextColor)
                // The top bar takes a background color and a text color, each given its own
                // resource default, plus the raw navbar_icon_style text, which may be null.
                val topNavigationTheme =
                    TopNavigationBarTheme(
                        parseColor(
                            themeNode,
                            defaultNavbarBackgroundColor,
                            "navbar_background_color",
                        ),
                        parseColor(
                            themeNode,
                            defaultNavtextColor,
                            "navbar_text_color",
                        ),
                        themeNode.getTextOrNull("navbar_icon_style"),
                    )

                val defaultTabbarBackgroundColor =
                    resourceProvider.getColor(R.color.defaultTabBarBackgroundColor)
                val defaultTabbarTopBorderColor =
                    resourceProvider.getColor(R.color.defaultTabBarTopBorderColor)
                val defaultTabbarSelectedItemColor =
                    resourceProvider.getColor(R.color.defaultTabBarSelectedItemColor)
                val defaultTabbarUnselectedItemColor =
                    resourceProvider.getColor(R.color.defaultTabBarUnselectedItemColor)
                val defaultTabbarBadgeBackgroundColor =
                    resourceProvider.getColor(R.color.defaultTabBarBadgeBackgroundColor)
                val defaultTabbarBadgeTextColor =
                    resourceProvider.getColor(R.color.defaultTabBarBadgeTextColor)
                // Four of the six tab bar colors pass two keys after the default: a tab_bar_ key,
                // then a focal or nonfocal key, such as tab_bar_background_color with
                // nonfocal_background_color. The two badge colors pass one key each.
                val tabbarTheme =
                    BottomTabBarTheme(
                        parseColor(
                            themeNode,
                            defaultTabbarBackgroundColor,
                            "tab_bar_background_color",
                            "nonfocal_background_color",
                        ),
                        parseColor(
                            themeNode,
                            defaultTabbarTopBorderColor,
                            "tab_bar_border_color",
                            "focal_border_color",
                        ),
                        parseColor(
                            themeNode,
                            defaultTabbarSelectedItemColor,
                            "tab_bar_item_selected_color",
                            "nonfocal_link_color",
                        ),
                        parseColor(
                            themeNode,
                            defaultTabbarUnselectedItemColor,
                            "tab_bar_item_color",
                            "nonfocal_secondary_text_color",
                        ),
                        parseColor(
                            themeNode,
                            defaultTabbarBadgeBackgroundColor,
                            "tab_bar_badge_background_color",
                        ),
                        parseColor(
                            themeNode,
                            defaultTabbarBadgeTextColor,
                            "tab_bar_badge_text_color",
                        ),
                    )
                // fromJson is called again below for the navigation menu with the same resources,
                // theme node and base size. Both menus therefore take their headings, links, text
                // sizes, paddings and footer from the same theme keys.
                val commonMenuTheme = CommonMenuTheme.factory.fromJson(resourceProvider, themeNode, fontSizeBase)

                val defaultUserMenuBackgroundColor =
                    resourceProvider.getColor(R.color.defaultNavmenuBackgroundColor)
                // The list background uses get, so only a top-level navmenu_list_background_color
                // counts. The resulting color tints the drawable rather than being stored as a
                // color field.
                val userMenuListBackgroundColor =
                    parseColor(
                        themeNode.get("navmenu_list_background_color"),
                        defaultUserMenuBackgroundColor,
                    )
                val background: Drawable =
                    resourceProvider.resources.getDrawable(R.drawable.bg_usermenu)
                // MULTIPLY multiplies each pixel channel of the drawable by the list color, scaled
                // to 0..1. A white pixel takes the color exactly; a grey channel of 128 under a
                // color channel of 200 becomes about 100.
                background.setColorFilter(
                    PorterDuffColorFilter(
                        userMenuListBackgroundColor,
                        PorterDuff.Mode.MULTIPLY,
                    ),
                )

                // menuPadding, read from an integer resource, fills the first and third Padding
                // arguments, and 4 fills the second and fourth. Every other user menu field is
                // copied from commonMenuTheme.
                val menuPadding =
                    resourceProvider.resources.getInteger(R.integer.menuPadding)
                val userMenuTheme =
                    UserMenuTheme(
                        background,
                        Padding(menuPadding, 4, menuPadding, 4),
                        commonMenuTheme.headingPadding,
                        commonMenuTheme.headingTextColor,
                        commonMenuTheme.headingBackgroundColor,
                        commonMenuTheme.linkBackgroundColor,
                        commonMenuTheme.linkColor,
                        commonMenuTheme.linkSelectedColor,
                        commonMenuTheme.linkSecondaryColor,
                        commonMenuTheme.linkTextSize,
                        commonMenuTheme.linkSecondaryTextSize,
                        commonMenuTheme.linkContainerPaddingIfIconVisible,
                        commonMenuTheme.linkContainerPaddingIfIconNotVisible,
                        commonMenuTheme.footerTextColor,
                    )

                // NavigationMenuTheme takes the same values as UserMenuTheme minus background and
                // padding, but in a different order. footerTextColor comes before the two text
                // sizes, so the argument list cannot be copied across unchanged.
                val navigationMenuCommonMenuTheme =
                    CommonMenuTheme.factory.fromJson(resourceProvider, themeNode, fontSizeBase)
                val navigationTheme =
                    NavigationMenuTheme(
                        navigationMenuCommonMenuTheme.headingPadding,
                        navigationMenuCommonMenuTheme.headingTextColor,
                        navigationMenuCommonMenuTheme.headingBackgroundColor,
                        navigationMenuCommonMenuTheme.linkBackgroundColor,
                        navigationMenuCommonMenuTheme.linkColor,
                        navigationMenuCommonMenuTheme.linkSelectedColor,
                        navigationMenuCommonMenuTheme.linkSecondaryColor,
                        navigationMenuCommonMenuTheme.footerTextColor,
                        navigationMenuCommonMenuTheme.linkTextSize,
                        navigationMenuCommonMenuTheme.linkSecondaryTextSize,
                        navigationMenuCommonMenuTheme.linkContainerPaddingIfIconVisible,
                        navigationMenuCommonMenuTheme.linkContainerPaddingIfIconNotVisible,
                    )

                // All four browser buttons read navbar_text_color, and the background reads
                // navbar_background_color, the same keys as the top bar. A theme that sets those
                // keys colors both alike; only the resource defaults differ, with each button
                // having its own.
                val defaultInternalBrowserControlBackButtonColor =
                    resourceProvider.getColor(
                        R.color.defaultInternalBrowserControlBackButtonColor,
                    )
                val defaultInternalBrowserControlForwardButtonColor =
                    resourceProvider.getColor(
                        R.color.defaultInternalBrowserControlForwardButtonColor,
                    )
                val defaultInternalBrowserControlExternalButtonColor =
                    resourceProvider.getColor(
                        R.color.defaultInternalBrowserControlExternalButtonColor,
                    )
                val defaultInternalBrowserControlRefreshButtonColor =
                    resourceProvider.getColor(
                        R.color.defaultInternalBrowserControlRefreshButtonColor,
                    )
                val defaultInternalBrowserControlBackgroundColor =
                    resourceProvider.getColor(R.color.defaultNavbarBackgroundColor)
                val internalBrowserControlTheme =
                    InternalBrowserControlTheme(
                        parseColor(
                            themeNode,
                            defaultInternalBrowserControlBackButtonColor,
                            "navbar_text_color",
                        ),
                        parseColor(
                            themeNode,
                            defaultInternalBrowserControlForwardButtonColor,
                            "navbar_text_color",
                        ),
                        parseColor(
                            themeNode,
                            defaultInternalBrowserControlExternalButtonColor,
                            "navbar_text_color",
                        ),
                        parseColor(
                            themeNode,
                            defaultInternalBrowserControlRefreshButtonColor,
                            "navbar_text_color",
                        ),
                        parseColor(
                            themeNode,
                            defaultInternalBrowserControlBackgroundColor,
                            "navbar_background_color",
                        ),
                        themeNode.getTextOrNull("navbar_icon_style"),
                    )
                // Arguments are positional and must follow SiteTheme's constructor: content
                // background, base size, then the top bar, tab bar, user menu, navigation menu and
                // browser control themes.
                SiteTheme(
                    contentBackgroundColor,
                    fontSizeBase,
                    topNavigationTheme,
                    tabbarTheme,
                    userMenuTheme,
                    navigationTheme,
                    internalBrowserControlTheme,
                )
            } else {
                // With no theme node, every color comes from the same resources used as defaults
                // above, the base size is 16 and both icon styles are null. The user menu comes
                // from UserMenuTheme.factory.createDefault instead of being assembled here.
                val defaultContentBackgroundColor = resourceProvider.getColor(R.color.bodyBackground)
                val defaultNavbarBackgroundColor = resourceProvider.getColor(R.color.defaultNavbarBackgroundColor)
                val defaultNavtextColor = resourceProvider.getColor(R.color.defaultNavmenuTextColor)
                val defaultTabbarBackgroundColor = resourceProvider.getColor(R.color.defaultTabBarBackgroundColor)
                val defaultTabbarTopBorderColor = resourceProvider.getColor(R.color.defaultTabBarTopBorderColor)
                val defaultTabbarSelectedItemColor = resourceProvider.getColor(R.color.defaultTabBarSelectedItemColor)
                val defaultTabbarUnselectedItemColor = resourceProvider.getColor(R.color.defaultTabBarUnselectedItemColor)
                val defaultTabbarBadgeBackgroundColor = resourceProvider.getColor(R.color.defaultTabBarBadgeBackgroundColor)
                val defaultTabbarBadgeTextColor = resourceProvider.getColor(R.color.defaultTabBarBadgeTextColor)

                SiteTheme(
                    contentBackgroundColor = defaultContentBackgroundColor,
                    baseFontSize = 16,
                    topNavigationBarTheme = TopNavigationBarTheme(
                        backgroundColor = defaultNavbarBackgroundColor,
                        textColor = defaultNavtextColor,
                        iconStyle = null,
                    ),
                    bottomTabBarTheme = BottomTabBarTheme(
                        backgroundColor = defaultTabbarBackgroundColor,
                        topBorderColor = defaultTabbarTopBorderColor,
                        selectedItemColor = defaultTabbarSelectedItemColor,
                        unselectedItemColor = defaultTabbarUnselectedItemColor,
                        badgeBackgroundColor = defaultTabbarBadgeBackgroundColor,
                        badgeTextColor = defaultTabbarBadgeTextColor,
                    ),
                    userMenuTheme = UserMenuTheme.factory.createDefault(resourceProvider),
                    navigationMenuTheme = let {
                        // let is called on the parser only to scope this temporary. createDefault
                        // gets 16, the same base size set on SiteTheme here, and its fields go
                        // into NavigationMenuTheme in the same order as in the theme branch.
                        val navigationMenuCommonMenuTheme = CommonMenuTheme.factory.createDefault(resourceProvider, 16)
                        NavigationMenuTheme(
                            navigationMenuCommonMenuTheme.headingPadding,
                            navigationMenuCommonMenuTheme.headingTextColor,
                            navigationMenuCommonMenuTheme.headingBackgroundColor,
                            navigationMenuCommonMenuTheme.linkBackgroundColor,
                            navigationMenuCommonMenuTheme.linkColor,
                            navigationMenuCommonMenuTheme.linkSelectedColor,
                            navigationMenuCommonMenuTheme.linkSecondaryColor,
                            navigationMenuCommonMenuTheme.footerTextColor,
                            navigationMenuCommonMenuTheme.linkTextSize,
                            navigationMenuCommonMenuTheme.linkSecondaryTextSize,
                            navigationMenuCommonMenuTheme.linkContainerPaddingIfIconVisible,
                            navigationMenuCommonMenuTheme.linkContainerPaddingIfIconNotVisible,
                        )
                    },
                    internalBrowserControlTheme = InternalBrowserControlTheme(
                        backButtonColor = resourceProvider.getColor(R.color.defaultInternalBrowserControlBackButtonColor),
                        forwardButtonColor = resourceProvider.getColor(R.color.defaultInternalBrowserControlForwardButtonColor),
                        externalButtonColor = resourceProvider.getColor(R.color.defaultInternalBrowserControlExternalButtonColor),
                        refreshButtonColor = resourceProvider.getColor(R.color.defaultInternalBrowserControlRefreshButtonColor),
                        backgroundColor = resourceProvider.getColor(R.color.defaultNavbarBackgroundColor),
                        iconStyle = null,
                    ),
                )
            }

        // These fields are read under "response" whichever theme branch ran. A missing navbarImage
        // leaves topNavBarImageUrl null.
        val navbarImage = responseNode.getTextOrNull("navbarImage")
        val navigationGroupLinksNode = responseNode.get("navigationGroupLinks")
        // JsonEntryPairMapper turns each field into its key and PageLink, and a missing node gives
        // an empty list. For example, {"main": {...}} becomes a map with one "main" entry. Jackson
        // object nodes hold each name once, so toMap drops nothing.
        val pairs = navigationGroupLinksNode?.mapFields(JsonEntryPairMapper) ?: emptyList()
        val navigationGroupLinks = pairs.toMap()
        // The JSON name siteHomeHasNavigationBar feeds siteHomeHasTopNavBar; a null from
        // getBooleanOrNull becomes false.
        val siteHomeHasTopNavBar = responseNode.getBooleanOrNull("siteHomeHasNavigationBar") ?: false
        return SiteConfigApiResponse(theme, navbarImage, navigationGroupLinks, siteHomeHasTopNavBar)
    }
}

/**
 * Reads a hello response written at the root, as SiteConfigSerializer writes it to the cache.
 */
object HelloResponseParser: (String) -> HelloApiResponse? {
    /**
     * parseJson runs outside any try, so its exceptions leave invoke. PARSER.parse gets the root
     * node, and its nullable result is returned as is.
     */
    override fun invoke(jsonString: String): HelloApiResponse? {
        return HelloApiResponse.PARSER.parse(jsonString.parseJson())
    }
}
