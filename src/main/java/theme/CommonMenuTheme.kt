/*
 * Builds menu themes in two ways: from fixed app resources, or from a JSON payload layered over
 * those resource defaults. The factory reached through the companion first computes a complete
 * default theme, and fromJson starts from that default. It replaces the colors and the heading's
 * top padding with values read from the payload, and keeps both link container paddings from the
 * default. Both paths derive the text sizes the same way from the caller's link size.
 */
package theme

import com.fasterxml.jackson.databind.JsonNode
import edu.sfsu.m.R
import app.resources.ResourceProvider

/**
 * Theme for Common Menus that contain user menus and navigation menus data.
 */
data class CommonMenuTheme(
    val headingPadding: Padding,
    val headingTextColor: Int,
    val headingBackgroundColor: Int,
    val linkBackgroundColor: Int,
    val linkColor: Int,
    val linkSelectedColor: Int,
    val linkSecondaryColor: Int,
    val footerTextColor: Int,
    val linkTextSize: Float,
    val linkSecondaryTextSize: Float,
    val linkContainerPaddingIfIconVisible: Padding,
    val linkContainerPaddingIfIconNotVisible: Padding
) {

    /**
     * A single shared factory instance, so callers write
     * CommonMenuTheme.factory.createDefault(...) without constructing a factory.
     */
    companion object {
        val factory = CommonMenuThemeFactory()
    }

    class CommonMenuThemeFactory {

        /**
         * Reads every value from the ResourceProvider. linkTextSizeSp sets both text sizes: 16
         * gives dpToPx(16f) for links and dpToPx(12f) for secondary text.
         */
        fun createDefault(resourceProvider: ResourceProvider, linkTextSizeSp: Int): CommonMenuTheme {
            // Truncated to whole pixels and reused for the heading's end, bottom and start sides,
            // since Padding takes its sides in the order top, end, bottom, start.
            val headingHorizontalPadding = resourceProvider.getDimension(R.dimen.navListItemTextHorizontalPadding).toInt()
            // default heading top padding is 36
            val headingPadding = Padding(
                    36,
                    headingHorizontalPadding,
                    headingHorizontalPadding,
                    headingHorizontalPadding
            )
            // The text color is shared by the heading text and, through the same resource read
            // again below, the footer; the background color is shared by the heading and the link
            // rows.
            val textColor = resourceProvider.getColor(R.color.defaultNavmenuTextColor)
            val backgroundColor = resourceProvider.getColor(R.color.defaultNavmenuBackgroundColor)
            val secondaryTextColor = resourceProvider.getColor(R.color.defaultNavmenuSecondaryTextColor)
            val linkTextSize = resourceProvider.dpToPx(linkTextSizeSp.toFloat())
            // secondary link text is three quarters of the link text size
            val linkSecondaryTextSize = resourceProvider.dpToPx(linkTextSizeSp * 0.75f)
            // All four sides of a link row with an icon use this one half-standard dimension.
            val iconVisiblePadding = resourceProvider.getDimension(R.dimen.halfStandard)
            val linkContainerPaddingIfIconVisible = Padding(
                    iconVisiblePadding,
                    iconVisiblePadding,
                    iconVisiblePadding,
                    iconVisiblePadding
            )
            // Reads the same half-standard dimension again. Only the start side differs: it uses
            // the list-item text padding that also sets the heading's horizontal sides.
            val halfStandard = resourceProvider.getDimension(R.dimen.halfStandard)
            val linkContainerPaddingIfIconNotVisible = Padding(
                    top = halfStandard,
                    end = halfStandard,
                    bottom = halfStandard,
                    start = resourceProvider.getDimension(R.dimen.navListItemTextHorizontalPadding)
            )
            val linkSelectedColor = resourceProvider.getColor(R.color.defaultNavmenuLinkSelectedColor)
            val linkColor = resourceProvider.getColor(R.color.defaultNavmenuLinkColor)
            // Reads the same resource as the heading text color, so by default the footer and
            // heading text have one color.
            val footerTextColor = resourceProvider.getColor(R.color.defaultNavmenuTextColor)
            return CommonMenuTheme(headingPadding = headingPadding,
                    headingTextColor = textColor,
                    headingBackgroundColor = backgroundColor,
                    linkBackgroundColor = backgroundColor,
                    linkColor = linkColor,
                    linkSelectedColor = linkSelectedColor,
                    linkSecondaryColor = secondaryTextColor,
                    linkTextSize = linkTextSize,
                    linkSecondaryTextSize = linkSecondaryTextSize,
                    linkContainerPaddingIfIconVisible = linkContainerPaddingIfIconVisible,
                    linkContainerPaddingIfIconNotVisible = linkContainerPaddingIfIconNotVisible,
                    footerTextColor = footerTextColor
            )
        }

        /**
         * Calls createDefault on every use, then overrides only the colors and the heading's top
         * padding from jsonData. Jackson's get returns null for an absent key, so each parse call
         * then receives null alongside the default value.
         */
        fun fromJson(resourceProvider: ResourceProvider, jsonData: JsonNode, linkSizeSp: Int): CommonMenuTheme {
            val default = createDefault(resourceProvider, linkSizeSp)
            val headingPadding = default.headingPadding
            // Only the top side comes from the payload's standard_padding key. Inside run, top
            // means the default heading padding's top (36), which is passed to parseSize along
            // with the link size. End, bottom and start keep the default values.
            val payloadHeadingPadding = Padding(headingPadding.run {
                parseSize(jsonData["standard_padding"], top, linkSizeSp)
            }, headingPadding.end, headingPadding.bottom, headingPadding.start)
            val headingTextColor = parseColor(jsonData["navmenu_text_color"], default.headingTextColor)
            val headingBgdColor = parseColor(jsonData["navmenu_background_color"], default.headingBackgroundColor)
            val linkBgdColor = parseColor(jsonData["navmenu_list_background_color"], default.linkBackgroundColor)
            val linkTextColor = parseColor(jsonData["navmenu_link_color"], default.linkColor)
            val linkSelectedTextColor = parseColor(jsonData["navmenu_link_selected_color"], default.linkSelectedColor)
            val linkSecondaryTextColor = parseColor(jsonData["navmenu_secondary_text_color"], default.linkSecondaryColor)
            // Recomputed from linkSizeSp exactly as createDefault does, so these sizes equal the
            // default's and no payload key changes them.
            val linkTextSize = resourceProvider.dpToPx(linkSizeSp.toFloat())
            val linkSecondaryTextSize = resourceProvider.dpToPx(linkSizeSp * 0.75f)
            // The link container paddings are never read from the payload.
            val linkContainerPaddingIfIconVisible = default.linkContainerPaddingIfIconVisible
            val linkContainerPaddingIfIconNotVisible = default.linkContainerPaddingIfIconNotVisible
            val footerTextColor = parseColor(jsonData["navmenu_footer_text_color"], default.footerTextColor)
            return CommonMenuTheme(
                    headingPadding = payloadHeadingPadding,
                    headingTextColor = headingTextColor,
                    headingBackgroundColor = headingBgdColor,
                    linkBackgroundColor = linkBgdColor,
                    linkColor = linkTextColor,
                    linkSelectedColor = linkSelectedTextColor,
                    linkSecondaryColor = linkSecondaryTextColor,
                    linkTextSize = linkTextSize,
                    linkSecondaryTextSize = linkSecondaryTextSize,
                    linkContainerPaddingIfIconVisible = linkContainerPaddingIfIconVisible,
                    linkContainerPaddingIfIconNotVisible = linkContainerPaddingIfIconNotVisible,
                    footerTextColor = footerTextColor
            )
        }

    }

}
