package app.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * Pauses the WebView timers of each activity it is given (collects stopped events).
 */
class PauseTimersInitCoroutine(private val pauseResume: ActivityWebViewPauseResume) : suspend (AppCompatActivity) -> Unit {
    override suspend fun invoke(activity: AppCompatActivity) {
        pauseResume.pauseTimersOn(activity)
    }
}
