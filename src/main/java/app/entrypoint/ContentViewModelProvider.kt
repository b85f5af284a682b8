/*
 * Creates a new HTTP URL scheme request handler on each call, so every handler shares the stack
 * and observer given here.
 */
package app.entrypoint

import app.content.WebRequestObserver
import content.stack.ContentStack
import content.urlscheme.WebContentHttpUrlSchemeContentRequestHandler

internal class ContentViewModelProvider(
    private val contentStack: ContentStack,
    private val factory: WebRequestObserver
) {

    operator fun invoke() = WebContentHttpUrlSchemeContentRequestHandler(contentStack, factory)
}
