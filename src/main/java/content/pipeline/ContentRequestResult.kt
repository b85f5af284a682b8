/*
 * Outcomes of handling a content request: not handled with an optional reason, added to the
 * content stack, consumed, or ignored.
 */
package content.pipeline

import app.content.ContentConfigHolder

sealed class ContentRequestResult {
    data class NotHandled(val contentRequest: ContentConfigHolder, val reason: String? = null) : ContentRequestResult()
    data class AddToContentStack(val contentRequest: ContentConfigHolder, val isLinkClick: Boolean = false) : ContentRequestResult()
    object Consumed : ContentRequestResult()
    object Ignored : ContentRequestResult()
  }
