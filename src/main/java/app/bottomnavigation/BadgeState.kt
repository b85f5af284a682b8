package app.bottomnavigation

/**
 * A tab shows either no badge or a count; Count does not limit the range of value.
 */
sealed class BadgeState {
    object Empty : app.bottomnavigation.BadgeState()

    class Count(val value: Int) : app.bottomnavigation.BadgeState() {
        /** The count, under the name the bottom navigation binding reads. */
        @JvmField val count: Int = value
    }

    /** The name the bottom navigation binding uses for [Empty]: INSTANCE is that same object. */
    class Hidden private constructor() {
        companion object {
            @JvmField val INSTANCE: app.bottomnavigation.BadgeState = Empty
        }
    }
}
