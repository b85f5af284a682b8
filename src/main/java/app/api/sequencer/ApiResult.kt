/*
 * Abstract base for results; out T lets ApiResult<Sub> pass as ApiResult<Super>.
 */
package app.api.sequencer

abstract class ApiResult<out T>
