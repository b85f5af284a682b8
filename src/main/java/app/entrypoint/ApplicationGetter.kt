package app.entrypoint

import welbemex.tordelor.application.TordelorApplication

/**
 * Reads firebaseApp on each call rather than caching it at construction.
 */
internal class ApplicationGetter(private val application: TordelorApplication) {

    operator fun invoke() = application.firebaseApp
}
