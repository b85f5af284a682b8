package app.future

import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * Every Future method delegates to completer, which the native future's completion drives.
 */
class ListenableFutureAdapter<R>(val nativeFuture: g8.i1_2) : l6.a_2<R> {

	val completer = g2.c_2<R>()

	init {

		// The cast lets one handler type serve any R.
		val completionHandler = FutureCompletionHandler(this as ListenableFutureAdapter<Any?>)

		(nativeFuture as g8.n1_2).A(completionHandler)

	}

	override fun isCancelled() = completer.h is g2.a_2.b_2

	override fun isDone() = completer.isDone

	override fun get(): R = completer.get()

	override fun get(timeout: Long, unit: TimeUnit): R = completer.get(timeout, unit)

	override fun cancel(mayInterruptIfRunning: Boolean) = completer.cancel(mayInterruptIfRunning)

	override fun a(listener: Runnable, executor: Executor) = completer.a(listener, executor)

}
