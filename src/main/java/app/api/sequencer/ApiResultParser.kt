/*
 * Parses a raw response string into a GeneralApiResult. Any Exception from parseJson or the
 * parsers is caught and returned as an ErrorResult wrapping a NativeError, so no Exception escapes
 * invoke.
 */
package app.api.sequencer

import app.util.parseJson
import error.NativeError

object ApiResultParser: (String) -> GeneralApiResult {
    override fun invoke(jsonString: String): GeneralApiResult {
        return try {
            val json = jsonString.parseJson()
            // ErrorResult if the response reports an error, else SuccessResult
            GeneralApiResult.parseResult(json)
                ?: GeneralApiResult.parseSuccess(json)
        } catch (ex: Exception) {
            GeneralApiResult.ErrorResult( NativeError.fromException(ex) )
        }
    }
}
