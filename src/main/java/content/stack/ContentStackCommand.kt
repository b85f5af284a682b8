/*
 * Three stack commands: one carrying requests to clear, one with no data, and one naming a single
 * request.
 */
package content.stack

import app.content.ContentConfigHolder

sealed class ContentStackCommand {
    data class ClearCommand(val contentRequests: Collection<ContentConfigHolder>) : ContentStackCommand()
    object EmptyCommand : ContentStackCommand()
    data class GetCommand(val contentRequest: ContentConfigHolder) : ContentStackCommand()
}
