/*
 * An ApiResult state carrying no data; it has no fields or overrides.
 */
package app.api.sequencer

class IdleResult<out T> : ApiResult<T>()
