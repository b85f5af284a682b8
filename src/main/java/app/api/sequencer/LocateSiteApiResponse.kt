/*
 * Holds prompt key-value pairs and an optional summary.
 */
package app.api.sequencer

data class LocateSiteApiResponse(
    val promptData: Map<String, String>,
    val summary: String?
) {
}
