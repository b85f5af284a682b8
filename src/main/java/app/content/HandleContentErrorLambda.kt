/*
 * Passes the captured error to the controller's content request error handler, with null as the
 * second argument.
 */
package app.content

class HandleContentErrorLambda(
    private val controller: Multi2,
    private val error: Throwable
) {
    suspend operator fun invoke() {
        controller.contentRequestErrorHandler.handle(error, null)
    }
}
