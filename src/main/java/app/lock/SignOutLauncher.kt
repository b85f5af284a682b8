/*
 * Launches authentication for the authorities in the UI's scope, and calls onDismiss only after
 * runAuthentication returns.
 */
package app.lock

import androidx.appcompat.app.AppCompatActivity as HostActivity
import kotlinx.coroutines.launch

internal class SignOutLauncher(
    private val ui: AppLockUi,
    private val activity: HostActivity,
    private val authorities: List<String>,
) : () -> Unit {
  override fun invoke() {
    ui.coroutineScope.launch {
      ui.runAuthentication(authorities)
      ui.onDismiss()
    }
  }
}
