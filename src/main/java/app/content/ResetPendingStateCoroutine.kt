/*
 * Clears the loader's pending root URL; the login response passed in is never read.
 */
package app.content

import app.api.sequencer.LoginApiResponse

internal class ResetPendingStateCoroutine(private val loader: ContentLoader) {
	suspend operator fun invoke(response: LoginApiResponse) {
		loader.pendingRootUrl = null
	}
}
