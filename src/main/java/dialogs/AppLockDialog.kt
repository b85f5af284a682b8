package dialogs

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import edu.sfsu.m.R

/**
 * The app lock's prompt after the lock timed out: unlock again, or sign out. It can't be cancelled,
 * so the content under it stays hidden until one is chosen.
 */
fun AppCompatActivity.showAppLockDialog(onRetry: () -> Unit, onSignOut: () -> Unit): AlertDialog =
    AlertDialog.Builder(this)
        .setTitle(getString(R.string.biometric_challenge_app_lock_timeout_title_format, getString(R.string.app_name)))
        .setMessage(R.string.biometric_challenge_app_lock_timeout_description)
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok) { _, _ -> onRetry() }
        .setNegativeButton(R.string.biometric_challenge_app_lock_timeout_negative_button) { _, _ -> onSignOut() }
        .show()
