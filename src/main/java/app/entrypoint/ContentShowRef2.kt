/*
 * Passes a content request straight to the modal presenter's show, returning its result.
 */
package app.entrypoint

import app.content.ContentRequest
import app.modal.ModalContentPresenter

internal class ContentShowRef2(private val presenter: ModalContentPresenter) {

    operator fun invoke(request: ContentRequest) = presenter.show(request)
}
