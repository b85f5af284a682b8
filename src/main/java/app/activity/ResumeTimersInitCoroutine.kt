package app.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * Resumes the WebView timers of each activity it is given (collects resumed events).
 */
class ResumeTimersInitCoroutine(private val pauseResume: ActivityWebViewPauseResume) : suspend (AppCompatActivity) -> Unit {
    override suspend fun invoke(activity: AppCompatActivity) {
        pauseResume.resumeTimersOn(activity)
    }
}
