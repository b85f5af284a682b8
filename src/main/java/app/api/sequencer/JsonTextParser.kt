/*
 * Turns JSON text into a MenusApiResponse through MenusApiResponse.parse.
 */
package app.api.sequencer

import app.util.parseJson

object JsonTextParser : (String) -> MenusApiResponse {
    override fun invoke(json: String): MenusApiResponse {
        return MenusApiResponse.parse(json.parseJson())
    }
}
