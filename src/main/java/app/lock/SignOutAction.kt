/*
 * Zero-argument callback that asks the UI to show its timeout prompt for the given activity,
 * account and authorities.
 */
package app.lock

import androidx.appcompat.app.AppCompatActivity as HostActivity
import obscure.ObscureScreenDialog as ApiRequestRunner

internal class SignOutAction(
    private val ui: AppLockUi,
    private val activity: HostActivity,
    private val account: ApiRequestRunner,
    private val authorities: List<String>,
) : () -> Unit {
  override fun invoke() {
    ui.showTimeoutPrompt(activity, account, authorities)
  }
}
