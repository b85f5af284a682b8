package app.lock

import androidx.appcompat.app.AppCompatActivity as HostActivity
import android.content.Intent
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import edu.sfsu.m.R
import kotlinx.coroutines.CoroutineScope

/**
 * Suspending block that shows an [AlertDialog] telling the user that no biometric authentication
 * is configured. When [AppLockUi.hasSecuritySettings] allows it, a positive button is added as well.
 */
internal class NoBiometricDialogCoroutine(
    private val activity: HostActivity,
    private val ui: AppLockUi,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    AlertDialog.Builder(activity).apply {
      setMessage(R.string.biometric_not_configured_message)
      setTitle(R.string.biometric_not_configured_title)
      // Not cancelable, so back press or an outside tap cannot close it; only a button ends the
      // dialog.
      setCancelable(false)
      // When a caller is waiting on resultContinuation it gets true; otherwise the dialog just
      // dismisses.
      setNegativeButton(R.string.biometric_not_configured_negative_button) { _, _ ->
        ui.resultContinuation?.complete(true) ?: ui.onDismiss()
      }
      // The settings button is added only when hasSecuritySettings allows it.
      if (ui.hasSecuritySettings()) {
        setPositiveButton(R.string.biometric_not_configured_positive_button) { _, _ ->
          ui.onDismiss()
          // onDismiss has already run by the time the settings screen is started.
          activity.startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
        }
      }
    }.show()
  }
}
