/*
 * Holds a menu search form's action URL and its text input's name and placeholder, all nullable.
 */
package app.api.sequencer

data class MenuSearchInput(
    val actionUrl: String?,
    val name: String?,
    val placeholder: String?
)
