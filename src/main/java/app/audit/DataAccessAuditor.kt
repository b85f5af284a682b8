/*
 * Logs accesses to private data that AppOpsManager reports on Android API 30 and later.
 * startAuditing registers a lazily built AppOpsNotedCallback on the main executor. The sync
 * callbacks capture the current stack trace, while the async one passes the platform's message.
 * All three go through reportNoted into logAccess, which writes an info log under an auditing tag.
 */
package app.audit

import android.app.AppOpsManager
import android.app.AsyncNotedAppOp
import android.app.SyncNotedAppOp
import android.content.Context
import android.os.Build
import androidx.core.content.getSystemService
import java.io.PrintWriter
import java.io.StringWriter
import timber.log.Timber

class DataAccessAuditor(context: Context) {

	private val context = context.applicationContext

	@Suppress("NewApi")
	private val noteCallback = lazy {

		if (Build.VERSION.SDK_INT < 30) {

			throw Exception("Attempting to create OnOpNotedCallback on version of Android that does not support this API.")

		}

		AppOpsNotedCallback()

	}

	@Suppress("NewApi")
	inner class AppOpsNotedCallback : AppOpsManager.OnOpNotedCallback() {

		fun captureStackTrace(): String {

			val sw = StringWriter()

			val pw = PrintWriter(sw)

			// A new Throwable records the call stack at the moment the callback runs, which shows
			// the code that triggered the noted operation.
			Throwable().printStackTrace(pw)

			pw.flush()

			return sw.toString()

		}

		fun reportNoted(callbackName: String, op: String, stackTrace: String) {

			logAccess("Private data accessed - noted in $callbackName callback function." +
					"\nOperation: $op" +
					"\nStack trace:\n$stackTrace")

		}

		override fun onNoted(op: SyncNotedAppOp) {

			reportNoted("onNoted", op.op, captureStackTrace())

		}

		override fun onSelfNoted(op: SyncNotedAppOp) {

			reportNoted("onSelfNoted", op.op, captureStackTrace())

		}

		override fun onAsyncNoted(asyncOp: AsyncNotedAppOp) {

			// Async notes have no caller stack here, so the message from the platform is logged in
			// place of a trace.
			reportNoted("onAsyncNoted", asyncOp.op, asyncOp.message)

		}

	}

	fun logAccess(message: String) {

		// Apply the auditing tag to each logger, then log the message.
		Timber.tag("DataAccessAuditing")

		Timber.i(message)

	}

	fun startAuditing() {

		if (Build.VERSION.SDK_INT < 30) {

			return

		}

		logAccess("starting DataAccessAuditing")

		// If getSystemService returns null, registration is skipped and nothing is logged about
		// it.
		context.getSystemService<AppOpsManager>()?.setOnOpNotedCallback(context.mainExecutor, noteCallback.value)

	}

}
