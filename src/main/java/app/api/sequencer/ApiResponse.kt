/*
 * Pairs the general API result with one endpoint's typed data.
 */
package app.api.sequencer

data class ApiResponse<out T>(
    val generalApiResponse: GeneralApiResult,
    val endpointDataResponse: T,
)
