/*
 * A request extending LocateSiteApiRequestBase, with optional multi-valued params defaulting to
 * null.
 */
package app.api.sequencer

data class HelloApiRequest(
    val params: Map<String, List<String>>? = null,
) : LocateSiteApiRequestBase()
