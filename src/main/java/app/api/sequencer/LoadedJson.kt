/*
 * Load result holding raw JSON text; T appears in no field.
 */
package app.api.sequencer

data class LoadedJson<T>(
    val json: String,
) : LoadResult<T>()
