/*
 * Holds the icon names for a tab's default and active looks.
 */
package app.bottomnavigation

data class IconConfig(
    val default: String,
    val active: String
)
