package logintoken

import android.app.Dialog
import android.os.Bundle
import android.util.Base64
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import androidx.fragment.app.DialogFragment
import app.audit.AppSettings
import edu.sfsu.m.R
import timber.log.Timber
import welbemex.tordelor.login.EncryptServiceV23
import javax.crypto.Cipher

/**
 * Offers to keep the login token of a fresh sign-in, so the next sign-in to the same authority can
 * go through a biometric or device-credential prompt. Arguments: the authority under [TAG],
 * "loginTokenAPI" and "returnURL".
 */
class LoginDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val authority = args.getString(TAG)
        val token = args.getString("loginTokenAPI")
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.login_token_save_title)
            .setMessage(getString(R.string.login_token_save_message, getString(R.string.app_name)))
            .setPositiveButton(R.string.ok) { _, _ -> if (token != null) saveToken(keyFor(authority), token) }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    /**
     * Encrypts the token with the Keystore key of [key] and stores it under [key], with the GCM IV
     * under "EncryptServiceV23" + [key], as CachedTokenLoginRequestHandler reads them.
     */
    private fun saveToken(key: String, token: String) {
        try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, EncryptServiceV23.getOrCreateKey(key))
            val cipherText = cipher.doFinal(token.toByteArray())
            AppSettings.getGlobalPreferences().edit {
                putString(key, Base64.encodeToString(cipherText, Base64.DEFAULT))
                putString("EncryptServiceV23$key", Base64.encodeToString(cipher.iv, Base64.DEFAULT))
            }
        } catch (e: Exception) {
            Timber.w(e, "failed to encrypt login token")
        }
    }

    companion object {
        const val TAG = "LoginDialog"

        /**
         * Preference key and Keystore alias of the stored login token of an authority.
         */
        @JvmStatic
        fun keyFor(authority: String?): String = String.format("login-token-%s", authority)
    }
}
