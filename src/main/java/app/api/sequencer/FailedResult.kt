/*
 * A LoadResult marking failure; it carries no data or error.
 */
package app.api.sequencer

class FailedResult<T> : LoadResult<T>()
