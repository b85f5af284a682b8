package app.api.sequencer

import app.util.parseJson
import reflection.LambdaBase

/** Parses a hello reply, checks it and returns its parsed "response" node. */
private object ResponseExtractor : LambdaBase<Any>(1), (String) -> Any {
    override fun invoke(json: String): Any {
        val root = json.parseJson()
        // The "hello" check runs before the "response" node is parsed.
        UnexpectedCommandException.validator.validate(root, "hello")
        return HelloApiResponse.PARSER.parse(root["response"])
    }
}
