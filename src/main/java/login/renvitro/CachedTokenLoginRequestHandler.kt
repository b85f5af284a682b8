/*
 * Resumes a login from a token stored encrypted in preferences, gated by a biometric challenge.
 * matches accepts a plain URL whose _kgologin_action is login only when the token stored for its
 * _kgologin_authority decrypts and the device keyguard is secure. handle decrypts again, then in a
 * coroutine builds login and logout callbacks, gets a challenge UI from the injected factory and
 * starts the challenge on that UI's scope. Both callbacks end in the shared LoginParamsHandler,
 * and RenviTroCreator must be initialized before handle's coroutine runs.
 */
package login.renvitro

import android.app.KeyguardManager
import android.content.Context
import android.text.TextUtils
import android.util.Base64
import app.renvitro.RenviTroCreator
import app.audit.AppSettings
import biometric.BiometricAuthenticationChallengeUi
import app.content.WebContentRequest
import logintoken.LoginDialog
import app.renvitro.RenviTroImpl
import app.renvitro.MutableRenviTro
import app.routing.Route
import applog.Log
import auth.login.LoginParams
import auth.login.LoginParamsHandler
import content.pipeline.ContentRequestResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logsetup.LogSetup
import welbemex.tordelor.login.EncryptServiceV23
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

class CachedTokenLoginRequestHandler(
    context: Context,
    private val coroutineScope: CoroutineScope,
    private val loginParamsHandler: LoginParamsHandler,
    private val createBiometricAuthenticationChallengeUi: suspend (
        cachedToken: String,
        loginCallback: (argument: String) -> Unit,
        logoutCallback: (argument: String) -> Unit,
    ) -> BiometricAuthenticationChallengeUi,
) : Route {

    /**
     * The application context is kept rather than the passed Context; it serves only the keyguard
     * lookup in matches.
     */
    private val appContext = context.applicationContext

    override fun matches(contentRequest: WebContentRequest): Boolean {
        val renviTro = contentRequest.renviTro
        // The conditions stop at the first false, so decryption is tried only for plain URLs with
        // the login action, and the keyguard is queried only after a token decrypted.
        val canHandle = renviTro.isPlainUrl &&
            renviTro.hasParameter("_kgologin_action") &&
            "login" == renviTro.getParameter("_kgologin_action") &&
            getDecryptedToken(renviTro) != null &&
            (appContext.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isKeyguardSecure
        Log.d("canHandleContentRequest: $canHandle")
        return canHandle
    }

    override fun handle(contentRequest: WebContentRequest): ContentRequestResult {
        // The non-null assertion relies on matches having returned true; if the stored ciphertext
        // or vector became unreadable in between, this throws NullPointerException.
        val cachedToken = getDecryptedToken(contentRequest.renviTro)!!

        // handle returns Ignored at once; exceptions thrown inside this coroutine surface in
        // coroutineScope, not in handle's caller.
        coroutineScope.launch {
            // The decrypted token is itself parsed as a URL and becomes returnApi; loginFromUrl is
            // the absolute form of _kgologin_from_url, or an empty string when that parameter is
            // missing or RenviTroCreator cannot build it.
            val loginCallback: (String) -> Unit = {
                val loginMessage = RenviTroCreator.create(cachedToken)!!

                val loginParams = LoginParams.fromRenviTro(contentRequest.renviTro, null).copy(
                    returnApi = loginMessage.absoluteUrl ?: "",
                    refererUrl = contentRequest.referringContentRequest?.parameters?.absoluteUrl ?: "",
                    loginFromUrl = contentRequest.renviTro.getParameter(
                        "_kgologin_from_url"
                    )?.let { fromUrl ->
                        RenviTroCreator.create(fromUrl)?.absoluteUrl
                    } ?: ""
                )

                loginParamsHandler.handle(loginParams)
            }
            // The argument is a logout URL; it becomes both the renviTro and the authority of a
            // logout request, which is dispatched only if the LoginParamsHandler accepts it.
            val logoutCallback: (String) -> Unit = { logoutUrl ->
                // RenviTroCreator has to be initialized before a URL can be built
                val getAppUrl = RenviTroCreator.getAppUrl
                val getBaseUrl = RenviTroCreator.getBaseUrl
                if (getAppUrl == null || getBaseUrl == null) {
                    throw Exception("RenviTroCreator.init() must be called before calling create()")
                }
                val getApplicationId = RenviTroCreator.getApplicationId
                    ?: throw UninitializedPropertyAccessException("lateinit property getApplicationId has not been initialized")
                val logoutRenviTro = RenviTroImpl(logoutUrl, getAppUrl, getBaseUrl, getApplicationId)
                val logoutLoginParams = LoginParams.fromRenviTro(logoutRenviTro, null).copy(
                    loginAction = "logout",
                    authority = logoutUrl,
                )
                if (loginParamsHandler.canHandle(logoutLoginParams)) {
                    loginParamsHandler.handle(logoutLoginParams)
                }
            }

            // The factory is a suspend function, so the callbacks and the UI are created inside
            // the launched coroutine.
            val biometricChallengeUi = createBiometricAuthenticationChallengeUi(cachedToken, loginCallback, logoutCallback)

            val onFailure: () -> Unit = {
            }

            // RenviTroCreator has to be initialized before a URL can be built
            val getAppUrl = RenviTroCreator.getAppUrl
            val getBaseUrl = RenviTroCreator.getBaseUrl
            // This check runs after the challenge UI exists but before it is shown, so an
            // uninitialized RenviTroCreator ends the coroutine with no challenge.
            if (getAppUrl == null || getBaseUrl == null) {
                throw Exception("RenviTroCreator.init() must be called before calling create()")
            }
            val challengeUrl = biometricChallengeUi.url?.let {
                val getApplicationId = RenviTroCreator.getApplicationId
                    ?: throw UninitializedPropertyAccessException("lateinit property getApplicationId has not been initialized")
                RenviTroImpl(it, getAppUrl, getBaseUrl, getApplicationId)
            }
            // The challenge id is the first value of the internal _kgologin_authority parameter of
            // the UI's URL; with no URL or no such parameter nothing is shown.
            challengeUrl?.internalParameters?.get("_kgologin_authority")
                ?.firstOrNull()?.let { challengeId ->
                    biometricChallengeUi.coroutineScope.launch {
                        biometricChallengeUi.showChallengeCoroutine(challengeId, onFailure)
                    }
                }
        }

        return ContentRequestResult.Ignored
    }

    /**
     * Returns the token stored for the request's _kgologin_authority, or null when no ciphertext
     * or vector is stored or decryption throws one of the caught exceptions.
     */
    private fun getDecryptedToken(
        renviTro: MutableRenviTro,
    ): String? {
        val authority = renviTro.getParameter("_kgologin_authority")
        val preference = AppSettings.getGlobalPreferences()
        // One alias names the ciphertext preference, the key from EncryptServiceV23 and, with the
        // EncryptServiceV23 prefix, the preference holding the GCM vector.
        val encodeAlias = LoginDialog.keyFor(authority)
        val cipherTextString = preference.getString(encodeAlias, null)
        // TextUtils.isEmpty covers both a missing preference and an empty stored value.
        if (TextUtils.isEmpty(cipherTextString)) {
            Log.e("failed to decrypt $authority")
            return null
        }
        try {
            // Specify Cipher Algorithm
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // Initialize Cipher for DECRYPT_MODE
            val secretKey: SecretKey = EncryptServiceV23.getOrCreateKey(encodeAlias)
            val vector = preference.getString("EncryptServiceV23$encodeAlias", "")

            if (TextUtils.isEmpty(vector)) {
                Log.e("failed to retrieve vector $authority")
                return null
            }
            // 128 is the GCM tag length in bits; the vector must be the one saved with this
            // ciphertext, or doFinal fails the tag check.
            val spec = GCMParameterSpec(128, Base64.decode(vector, Base64.DEFAULT))
            cipher.init(Cipher.DECRYPT_MODE, secretKey, spec)
            // Decrypt Data According to Initialized Encryption Cipher
            val decryptedData = cipher.doFinal(Base64.decode(cipherTextString, Base64.DEFAULT))
            // Return Decrypted Data as a String
            Log.i("decrypt token for $authority")
            return String(decryptedData)
        } catch (e: KeyStoreException) {
            e.printStackTrace()
            Log.w("failed to decrypt ${e.message}")
        } catch (e: CertificateException) {
            e.printStackTrace()
            Log.w("failed to decrypt ${e.message}")
        } catch (e: UnrecoverableKeyException) {
            e.printStackTrace()
            Log.w("failed to decrypt ${e.message}")
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            Log.w("failed to decrypt ${e.message}")
        } catch (e: IOException) {
            e.printStackTrace()
            Log.w("failed to decrypt ${e.message}")
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
            Log.w("failed to decrypt ${e.message}")
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
            Log.w("failed to decrypt ${e.message}")
        } catch (e: BadPaddingException) {
            // A failed GCM tag check raises AEADBadTagException, a subclass of
            // BadPaddingException, so mismatched data is handled here.
            e.printStackTrace()
            Log.w("failed to decrypt ${e.message}")
        } catch (e: IllegalBlockSizeException) {
            e.printStackTrace()
            Log.w("failed to decrypt ${e.message}")
        } catch (e: InvalidAlgorithmParameterException) {
            e.printStackTrace()
            Log.w("failed to decrypt ${e.message}")
        } catch (e: NoSuchProviderException) {
            e.printStackTrace()
            Log.w("failed to decrypt ${e.message}")
        }

        // Each caught exception is logged and falls through to this shared null return.
        Log.e("decryption error, exception thrown")
        return null
    }

    companion object {
        private val TAG = LogSetup.tag("CachedTokenLoginRenviTroContentRequestHandler")
    }
}
