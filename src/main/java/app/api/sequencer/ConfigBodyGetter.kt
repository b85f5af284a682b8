/*
 * Returns a success result's site config hash, or an empty string when the hash is null.
 */
package app.api.sequencer

import app.api.sequencer.GeneralApiResult as ApiResult2

object ConfigBodyGetter : (ApiResult2.SuccessResult) -> String {
    override fun invoke(result: ApiResult2.SuccessResult): String {
        return result.siteConfigApiHash.orEmpty()
    }
}
