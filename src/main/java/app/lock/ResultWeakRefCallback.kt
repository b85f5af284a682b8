/*
 * Callback that stores the received ApiRequestRunner weakly in ui.dialogRef before resuming the
 * waiting continuation with that same instance.
 */
package app.lock

import obscure.ObscureScreenDialog as ApiRequestRunner
import java.lang.ref.WeakReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ResultWeakRefCallback(
    private val ui: AppLockUi,
    private val resultContinuation: Continuation<ApiRequestRunner>,
) : (ApiRequestRunner) -> Unit {
  override fun invoke(dialog: ApiRequestRunner) {
    ui.dialogRef = WeakReference(dialog)
    resultContinuation.resume(dialog)
  }
}
