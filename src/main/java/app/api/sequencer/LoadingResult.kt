/*
 * An ApiResult state carrying no data, unlike DoneResult, which holds it.
 */
package app.api.sequencer

class LoadingResult<out T>: ApiResult<T>()
