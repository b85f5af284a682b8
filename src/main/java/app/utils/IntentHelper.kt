package app.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import app.renvitro.RenviTro
import edu.sfsu.m.R
import extensions.dismissSafely
import extensions.showSafely
import timber.log.Timber

/**
 * Starts activities for the app's screens and links, and shows the dialogs that go with them.
 */
object IntentHelper {

    /**
     * Starts [intent] from [activity]; its result comes back to the activity with [requestCode].
     */
    @JvmStatic
    fun startActivityForResult(activity: Activity, intent: Intent, requestCode: Int) {
        activity.startActivityForResult(intent, requestCode)
    }

    /** The same as [startActivityForResult]. */
    @JvmStatic
    fun startForResult(activity: Activity, intent: Intent, requestCode: Int) {
        startActivityForResult(activity, intent, requestCode)
    }

    /**
     * Opens the link's external URL in another app: the app named by its
     * _renvitro_nativeappreference parameter when there is one, otherwise any app that views it.
     * Returns false when no app could open it.
     */
    @JvmStatic
    fun openNativeUrl(activity: Activity, renviTro: RenviTro): Boolean {
        val uri = renviTro.externalUri ?: return false
        val intent = Intent(Intent.ACTION_VIEW, uri)
        renviTro.getParameter("_renvitro_nativeappreference")?.let { intent.setPackage(it) }
        return try {
            activity.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            Timber.w(e, "No app to open %s", uri)
            false
        }
    }

    /**
     * Shows the dialog for a biometric challenge that is locked out after too many attempts: retry
     * the challenge, or give it up for the password.
     */
    @JvmStatic
    fun showLockoutDialog(
        activity: Activity,
        onRetryAuthentication: () -> Unit,
        onUsePassword: () -> Unit
    ): AlertDialog {
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.biometric_lockout_title)
            .setMessage(R.string.biometric_lockout_message)
            .setCancelable(false)
            .setPositiveButton(R.string.common_retry) { dialog, _ ->
                dialog.dismissSafely()
                onRetryAuthentication()
            }
            .setNegativeButton(R.string.biometric_lockout_use_password) { dialog, _ ->
                dialog.dismissSafely()
                onUsePassword()
            }
            .create()
        dialog.showSafely()
        return dialog
    }
}
