/*
 * Completes the adapter's ResolvableFuture when its Job finishes. Cancellation cancels the future,
 * and any other failure sets its exception after unwrapping one level of cause.
 */
package app.future

import java.util.concurrent.CancellationException

class FutureCompletionHandler(val future: ListenableFutureAdapter<Any?>) : (Throwable?) -> Unit {

	override fun invoke(e: Throwable?) {

		if (e == null) {

			require(future.completer.isDone)

		} else if (e is CancellationException) {

			future.completer.cancel(true)

		} else {

			future.completer.setException(e.cause ?: e)

		}

	}

}
