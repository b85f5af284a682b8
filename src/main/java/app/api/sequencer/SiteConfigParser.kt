package app.api.sequencer

import app.util.parseJson

object SiteConfigParser: (String) -> HelloApiResponse? {
    override fun invoke(jsonString: String): HelloApiResponse? {
        // Null comes from PARSER; exceptions from parseJson are not caught here.
        return HelloApiResponse.PARSER.parse(jsonString.parseJson())
    }
}
