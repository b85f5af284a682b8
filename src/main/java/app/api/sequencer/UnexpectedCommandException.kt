/*
 * Defines the exception for a response whose "command" field does not match, and the validator
 * that raises it. validate only forwards to checkCommand, and validator is one shared instance.
 */
package app.api.sequencer

import app.util.getTextOrNull
import com.fasterxml.jackson.databind.JsonNode

class UnexpectedCommandException(
    foundCommand: String?,
    expectedCommand: String?
) : Exception(
    "Unexpected command in response: $foundCommand, expected to be $expectedCommand"
) {
    class CommandValidator {
        fun checkCommand(
            rootNode: JsonNode,
            vararg checked: String
        ) {
            val foundCommand: String? = rootNode.getTextOrNull("command")
            // A missing command reads as null, which no checked name equals, so it always throws;
            // the message lists the expected names, such as "[sites]".
            if (checked.contains(foundCommand).not()) {
                throw UnexpectedCommandException(foundCommand, checked.asList().toString())
            }
        }

        fun validate(rootNode: JsonNode, vararg checked: String) = checkCommand(rootNode, *checked)
    }

    companion object {
        val validator = CommandValidator()
    }
}

/** The command check under the name the login response parser uses. */
typealias ResponseValidator = UnexpectedCommandException
