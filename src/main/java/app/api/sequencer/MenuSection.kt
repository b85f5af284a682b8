package app.api.sequencer

import app.util.getTextOrNull
import com.fasterxml.jackson.databind.JsonNode

/**
 * Represents a list of links that should appear in a logical grouping.
 *
 * @param id Identifier of the group of links.
 * @param type Type of the group of links.
 * @param heading The heading of the group of links.
 * @param links The list of links that make up the group.
 */
data class MenuSection (
    val id: String?,
    val type: String?,
    val heading: String?,
    val links: List<MenuLink>
) {
    /**
     * Builds a section from a JSON object; each missing text field becomes null instead of failing
     * the parse.
     */
    companion object MenuSectionParser {
        fun parse(node: JsonNode): MenuSection {
            val id = node.getTextOrNull("id")
            val type = node.getTextOrNull("type")
            val heading = node.getTextOrNull("heading")

            // A missing "links" field gives an empty list, so links is never null.
            val links = node.get("links")?.map { linkNode ->
                val linkId = linkNode.getTextOrNull("id")
                val title = linkNode.getTextOrNull("title")
                val subtitle = linkNode.getTextOrNull("subtitle")
                val url = linkNode.getTextOrNull("url")
                // The JSON "image" and "imageAlt" fields fill the link's icon URL and icon
                // description.
                val imageUrl = linkNode.getTextOrNull("image")
                val imageAlt = linkNode.getTextOrNull("imageAlt")

                MenuLink(
                    id = linkId,
                    title = title,
                    subtitle = subtitle,
                    linkUrl = url,
                    iconUrl = imageUrl,
                    iconImageDescription = imageAlt
                )
            } ?: emptyList()
            return MenuSection(id, type, heading, links)
        }
    }
}
