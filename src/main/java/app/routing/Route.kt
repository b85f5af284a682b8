package app.routing

import app.content.WebContentRequest
import content.pipeline.ContentRequestResult

/**
 * Callers check matches before handle, and handle may still return null.
 */
interface Route {

    fun matches(contentRequest: WebContentRequest): Boolean

    fun handle(contentRequest: WebContentRequest): ContentRequestResult?

    /**
     * Called first in handle: throws when this route does not match the request.
     */
    fun checkCanHandle(contentRequest: WebContentRequest) {
        check(matches(contentRequest)) { "${javaClass.simpleName} cannot handle $contentRequest" }
    }
}
