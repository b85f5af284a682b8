/*
 * The ApiResult state holding finished endpoint data; toString prints that data.
 */
package app.api.sequencer

data class DoneResult<out T>(
    val endpointData: T
) : ApiResult<T>() {
    override fun toString(): String = "Done(endpointDataResponse=$endpointData)"
}
