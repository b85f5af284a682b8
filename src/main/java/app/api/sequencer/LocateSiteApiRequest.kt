/*
 * Locate-site request whose optional params map each name to a list of values.
 */
package app.api.sequencer

data class LocateSiteApiRequest(
    val params: Map<String, List<String>>? = null
) : LocateSiteApiRequestBase()
