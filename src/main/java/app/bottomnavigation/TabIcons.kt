/*
 * Maps each tab key to its IconConfig, the pair of icon names shown when the tab is idle and when
 * it is active. The names are plain strings, so resolving them to anything else happens in
 * whatever code reads this map. A key missing from the map yields null from get, so callers must
 * handle unknown tabs.
 */
package app.bottomnavigation

object TabIcons {
    /**
     * mapOf keeps insertion order, so iteration runs from "home" to "notifications". "search" and
     * "menu" use one name for both looks, so their icons do not change when selected.
     */
    val icons: Map<String, IconConfig> = mapOf(
        Pair(
            "home",
            IconConfig("outline_home_white_24dp", "home_white_24dp")
        ),
        Pair(
            "messages",
            IconConfig(
                "outline_chat_white_24dp",
                "chat_white_24dp"
            )
        ),
        Pair(
            "search",
            IconConfig(
                "search_white_24dp",
                "search_white_24dp"
            )
        ),
        Pair(
            "favorites",
            IconConfig(
                "outline_favorites_white_24dp",
                "favorites_white_24dp"
            )
        ),
        Pair(
            "menu",
            IconConfig(
                "apps_white_24dp",
                "apps_white_24dp"
            )
        ),
        Pair(
            "virtual_id",
            IconConfig(
                "outline_badge_white_24dp",
                "badge_white_24dp"
            )
        ),
        Pair(
            "schedule_bookings",
            IconConfig(
                "outline_event_available_white_24dp",
                "event_available_white_24dp"
            )
        ),
        Pair(
            "location",
            IconConfig(
                "outline_location_on_white_24dp",
                "location_on_white_24dp"
            )
        ),
        Pair(
            "notifications",
            IconConfig(
                "outline_notifications_white_24dp",
                "notifications_white_24dp"
            )
        )
    )
}
