/*
 * Puts the lock screen over TordelorContentActivity when that activity comes to the foreground
 * while the repository reports locked, and removes it once the repository reports unlocked. A
 * lifecycle callback starts showPromptCoroutine on the main dispatcher. That coroutine attaches an
 * obscuring dialog, waits briefly, and checks the lock again. It then issues a biometric challenge
 * or, when no challenge can be issued, shows the no-biometric dialog. It waits on
 * resultContinuation and then runs the authenticator. The obscuring dialog reference and the app
 * lock dialog are shared with the repository callback, which clears both under this object's
 * monitor.
 */
package app.lock

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.databinding.Observable
import app.activity.ActivityLifecycleMonitor
import app.audit.AppSettings
import biometric2.BiometricChallenger
import biometric2.BiometricChallenger.ChallengeResult
import biometric2.BiometricChallengerImpl
import biometric2.BiometricRequest
import biometric2.isLockedOut
import dialogs.showAppLockDialog
import edu.sfsu.m.R
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import welbemex.tordelor.content.TordelorContentActivity
import obscure.DismissListener
import obscure.ObscureScreenDialog
import androidx.appcompat.app.AppCompatActivity as Activity2
import extensions.dismissSafely as closeDialog
import java.lang.ref.WeakReference
import kotlin.coroutines.suspendCoroutine

class AppLockUi(
    context: Context,
    internal val coroutineScope: CoroutineScope,
    private val appLockRepository: AppLockRepository,
    private val activityLifecycleMonitor: ActivityLifecycleMonitor,
    private val authenticator: suspend (List<String>) -> Unit,
    internal val onDismiss: () -> Unit) {

    /**
     * Only the application context is kept. It serves string lookups, the package manager and the
     * biometric challenger, so this object holds no activity.
     */
    private val context = context.applicationContext

    private val securityIntent by lazy { Intent(Settings.ACTION_SECURITY_SETTINGS) }

    private val biometricManager: BiometricChallenger by lazy {
        BiometricChallengerImpl(this.context, coroutineScope)
    }
    internal var dialogRef: WeakReference<ObscureScreenDialog>? = null
    /**
     * The app lock dialog from showPrompt. While it is showing, the foreground listener does not
     * start another prompt.
     */
    private var dialog: AlertDialog? = null

    /**
     * Completed with true by the no-biometric dialog's sign-out button; showPromptCoroutine waits on it.
     */
    internal var resultContinuation: CompletableDeferred<Boolean>? = null

    init {
        // On property id 4, and only if the state is now unlocked, the whole lock UI is torn down:
        // the obscuring dialog, any running biometric challenge and the app lock dialog.
        appLockRepository.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, id: Int) {
                if (id == 4 &&
                    !appLockRepository.getLockState().isLocked) {
                    synchronized(this@AppLockUi) {
                        dialogRef?.get()?.dismiss()
                        dialogRef = null
                    }

                    // Cancelled outside the synchronized blocks. Each field is cleared under its
                    // own short lock.
                    biometricManager.cancel()

                    synchronized(this@AppLockUi) {
                        dialog?.closeDialog()
                        dialog = null
                    }
                }
            }
        })

        activityLifecycleMonitor.addOnPropertyChangedCallback(object: Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                coroutineScope.launch {
                    if (propertyId == 1 || propertyId == 3) {
                        // Repeated lifecycle events while backgrounded, or while the app lock
                        // dialog is already up, start nothing.
                        if (!activityLifecycleMonitor.isActivityInForeground || dialog?.isShowing == true) return@launch

                        val activity = activityLifecycleMonitor.getActivity()
                        // Only this activity type is covered by the lock. The lock state is read
                        // only after that check.
                        if (activity is TordelorContentActivity) {
                            val lockResult = appLockRepository.getLockState()
                            if (lockResult.isLocked) {
                                val authorities = lockResult.kgoAuthorities
                                withContext(Dispatchers.Main) {
                                    showPromptCoroutine(activity, authorities)
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * True when at least one activity resolves the security settings intent under
     * MATCH_DEFAULT_ONLY.
     */
    internal fun hasSecuritySettings(): Boolean {
        val result =
            context.packageManager.queryIntentActivities(securityIntent, PackageManager.MATCH_DEFAULT_ONLY)
        return !result.isEmpty()
    }

    /**
     * Returns whether a challenge was issued at all. Its outcome arrives later in the callback, so
     * returning true does not mean the user passed.
     */
    internal fun showTimeoutPrompt(
        activity: Activity2,
        dialog: ObscureScreenDialog,
        authorities: List<String>
    ): Boolean {
        val title = context.getString(
            R.string.biometric_challenge_app_lock_timeout_title_format,
            AppSettings.getAppName())

        val request = BiometricRequest(title,
            context.getString(R.string.biometric_challenge_app_lock_timeout_negative_button),
            description = context.getString(R.string.biometric_challenge_app_lock_timeout_description))

        return if (biometricManager.canIssueChallenge(request)) {
            biometricManager.issueChallenge(request, activity) {
                // Branch order matters. Success clears the lock. A locked-out result takes the
                // second branch before any failure reason is compared. Results matching no branch
                // do nothing.
                when {

                    it is ChallengeResult.Success -> {
                        // success, so reset
                        appLockRepository.clear()
                    }
                    it.isLockedOut -> {
                        val contentView = dialog.view
                        // The app lock dialog is shown only while the obscuring dialog is
                        // attached, not hidden, has a window token and is visible.
                        if (dialog.isAdded &&
                            !dialog.isHidden &&
                            contentView != null &&
                            contentView.windowToken != null &&
                            contentView.visibility == View.VISIBLE) {
                            showPrompt(activity, dialog, authorities)
                        }
                    }
                    (it as? ChallengeResult.Failure)?.reason == 7 -> {
                        showPrompt(activity, dialog, authorities)
                    }
                    (it as? ChallengeResult.Failure)?.reason == 4 -> {
                        showPrompt(activity, dialog, authorities)
                    }
                    (it as? ChallengeResult.Failure)?.reason == 5 -> {
                        // The callback is not a coroutine, so the suspending authentication is
                        // launched in the scope.
                        coroutineScope.launch {
                            runAuthentication(authorities)
                        }
                    }
                }
            }

            true
        } else {
            false
        }
    }

    /**
     * The lock is cleared only after the authenticator returns. If it throws, the repository stays
     * locked.
     */
    internal suspend fun runAuthentication(authorities: List<String>) {
        authenticator(authorities)
        this@AppLockUi.appLockRepository.clear()
    }

    private suspend fun showPromptCoroutine(activity: Activity2, authorities: List<String>) {
        // The continuation is handed to ResultWeakRefCallback, and this coroutine stays suspended
        // until that continuation is resumed with the dialog.
        val dialog = suspendCoroutine<ObscureScreenDialog> { continuation ->
            val onDismiss = ResultWeakRefCallback(this, continuation)
            // Holding ObscureScreenDialog's companion as the lock means concurrent callers cannot
            // each create and show a dialog under the same tag.
            synchronized (ObscureScreenDialog) {
                val existing = activity.supportFragmentManager.fragments
                    .firstOrNull { it.tag == "obscure_screen_dialog" }
                // Reusing the fragment found by tag keeps one obscuring dialog per fragment
                // manager.
                val dialog = (existing as? ObscureScreenDialog) ?: ObscureScreenDialog()
                if (!dialog.isAdded) {
                    dialog.listener = DismissListener(onDismiss, dialog)
                    // Shown now, not on a later commit, so the next caller in turn finds it.
                    dialog.showNow(
                        activity.supportFragmentManager,
                        "obscure_screen_dialog"
                    )
                } else {
                    // An already added dialog gets no new listener; the callback is invoked
                    // directly with it.
                    onDismiss(dialog)
                }
            }
            Unit
        }

        // After the 500 ms pause the lock is checked again. An unlock in that window only
        // dismisses the obscuring dialog.
        delay(500)

        if (!appLockRepository.getLockState().isLocked) {
            dialog.dismiss()
            return
        }
        if (showTimeoutPrompt(activity, dialog, authorities)) return
        // No challenge can be issued: the no-biometric dialog says so, and its negative button goes on.
        resultContinuation = CompletableDeferred()
        NoBiometricDialogCoroutine(activity, this).invoke(coroutineScope)
        resultContinuation?.await()
        resultContinuation = null
        runAuthentication(authorities)

        synchronized(this@AppLockUi) {
            // The onDismiss callback always runs on the main dispatcher, whatever thread this
            // coroutine resumed on.
            coroutineScope.launch(Dispatchers.Main) {
                onDismiss()
            }
        }
    }

    private fun showPrompt(activity: Activity2, dialog: ObscureScreenDialog, authorities: List<String>) {
        synchronized(this) {
            // Any earlier app lock dialog is closed first, so a repeated failure replaces the
            // dialog instead of stacking another one.
            this@AppLockUi.dialog?.closeDialog()
            this@AppLockUi.dialog = null
        }

        this@AppLockUi.dialog = activity.showAppLockDialog(SignOutAction(this, activity,dialog,authorities), SignOutLauncher(this, activity, authorities))
    }
}
