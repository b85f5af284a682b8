/*
 * Sealed subtype of ApiResult; LoadedJson extends it with raw JSON text.
 */
package app.api.sequencer

sealed class LoadResult<T> : ApiResult<T>()
