package app.bottomnavigation

/**
 * A tab shows either no badge or a count; Count does not limit the range of value.
 */
sealed class BadgeState {
    object Empty : app.bottomnavigation.BadgeState()

    class Count(val value: Int) : app.bottomnavigation.BadgeState()
}
