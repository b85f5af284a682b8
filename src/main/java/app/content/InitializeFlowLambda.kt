/*
 * Dismisses the loader's modal content each time a read-only URL event arrives, and suspends for
 * as long as it keeps collecting.
 */
package app.content

import kotlinx.coroutines.flow.collect

class InitializeFlowLambda(private val loader: ContentLoader) {
    suspend operator fun invoke() {
        loader.siteRequestRepository.readOnlyUrlEvents.collect {
            loader.modalContentPresenter.dismiss()
        }
    }
}
