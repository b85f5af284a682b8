/*
 * Launches a coroutine on the opener's scope to open the URL externally; invoke returns at once
 * without waiting for it.
 */
package app.entrypoint

import app.content.ExternalBrowserOpenCoroutine
import app.content.ScopedBlock
import kotlinx.coroutines.launch

internal class OpenUrlRef(private val opener: ScopedBlock) {

    operator fun invoke(url: String) {
        opener.scope.launch {
            ExternalBrowserOpenCoroutine(opener, url)()
        }
    }
}
