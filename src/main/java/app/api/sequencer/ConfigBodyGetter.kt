package app.api.sequencer

/**
 * Hands on the siteConfigApiHash of a successful result as the string.
 */
object ConfigBodyGetter : (ApiResult2.SuccessResult) -> String {
    override fun invoke(result: ApiResult2.SuccessResult): String {
        return result.siteConfigApiHash
    }
}
