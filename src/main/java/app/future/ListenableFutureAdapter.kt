/*
 * Exposes a coroutine Job as a ListenableFuture by delegating every future method to a
 * ResolvableFuture completer.
 */
package app.future

import androidx.concurrent.futures.ResolvableFuture
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job

class ListenableFutureAdapter<R>(val nativeFuture: Job) : ListenableFuture<R> {

	val completer = ResolvableFuture.create<R>()

	init {

		// The handler is registered at construction, so the completer is told when the Job
		// finishes. The cast lets one handler type serve any R.
		val completionHandler = FutureCompletionHandler(this as ListenableFutureAdapter<Any?>)

		nativeFuture.invokeOnCompletion(completionHandler)

	}

	override fun isCancelled() = completer.isCancelled

	override fun isDone() = completer.isDone

	override fun get(): R = completer.get()

	override fun get(timeout: Long, unit: TimeUnit): R = completer.get(timeout, unit)

	/**
	 * This cancels only the completer; nothing in this class cancels the Job itself.
	 */
	override fun cancel(mayInterruptIfRunning: Boolean) = completer.cancel(mayInterruptIfRunning)

	override fun addListener(listener: Runnable, executor: Executor) = completer.addListener(listener, executor)

}
