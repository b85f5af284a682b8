/*
 * Contract for showing a biometric prompt: check canIssueChallenge first, then call
 * issueChallenge, which reports ChallengeResult values through the callback; cancel stops the
 * pending prompt.
 */
package biometric2

import androidx.appcompat.app.AppCompatActivity as BaseActivity

interface BiometricChallenger  {
    sealed class ChallengeResult {
        object Success : ChallengeResult()
        data class Failure(val reason:Int, val description : CharSequence? = null) : ChallengeResult()
    }


    fun canIssueChallenge(request: BiometricRequest) : Boolean

    fun issueChallenge(request: BiometricRequest,activity: BaseActivity, callback: (ChallengeResult) -> Unit)

    fun cancel()

}
