package app.snackbar

import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import edu.sfsu.m.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger

/**
 * A class to provide a helpful abstraction for showing transient messages, using snackbars
 * under the hood.
 * @property messageProvider A suspend function to return the activity that hosts the snackbar
 * @property duration The id of the view the snackbar is anchored to. If null, it is left
 * unanchored.
 */
class TransientMessageHelper(
    private val messageProvider: suspend () -> AppCompatActivity,
    private val duration: Int?
) {
    /**
     * A class to provide configuration for the display of a [Snackbar]
     * @property message The message to show
     * @property isProgress Whether to show a loading progress with this snackbar
     * @property length The length of time to show the snackbar
     * @property action Provide an action button HUI and processing to the snackbar
     */
    data class Config(
        val message: String? = null,
        val isProgress: Boolean = false,
        val length: Length = Length.Short,
        val action: Action? = null
    )

    /**
     * Represents a snackbar action button HUI and processing
     * @property message Message on the snackbar action button
     * @property execute To be run when the user presses the button
     */
    data class Action(
        val message: String?,
        val execute : () -> Unit
    )

    /**
     * Length of time to display a [Snackbar]
     */
    sealed class Length{
        /**
         * Shown until dismissed, as [Snackbar.LENGTH_INDEFINITE]
         */
        object Short : Length()

        /**
         * Same as [Snackbar.LENGTH_LONG]
         */
        object Long : Length()
    }

    /**
     * Shows a Snackbar with the provided [Config]
     */
    suspend fun show(config: Config) : SnackbarHandle{
        // Called before switching to Main, so the provider runs on the caller's context.
        val activity = messageProvider()
        val length = when(config.length){
            Length.Short -> Snackbar.LENGTH_INDEFINITE
            Length.Long -> Snackbar.LENGTH_LONG
        }

        // View lookup, inflation and showing all touch views, so they run on the main thread.
        return withContext(Dispatchers.Main) {
            val layoutView: View? = activity.findViewById(android.R.id.content)
            // A null message shows as empty text instead of failing.
            val message = config.message ?: ""
            // Snackbar.make walks up from the content view: a CoordinatorLayout or the content
            // FrameLayout is used right away, otherwise the outermost FrameLayout found on the way.
            // The missing-parent exception is thrown outside the try below, so it propagates out
            // of show rather than being logged.
            val snackbar = Snackbar.make(
                layoutView ?: throw IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view."),
                message,
                length)
            // Only IllegalArgumentException is caught. A handle is still returned, so callers get
            // one even when showing failed.
            try{
                // A null duration skips this call. An id with no view throws
                // IllegalArgumentException.
                duration?.apply { snackbar.setAnchorView(this) }
                applyConfig(snackbar, config)
                snackbar.show()
            }catch (iae: IllegalArgumentException){
                // Log this error here and eat it.
                // Side-effect only. Unable to show the snackbar message
                Logger.error(iae, "Unable to show transient message")
            }
            SnackbarHandle(snackbar)
        }
    }

    private fun applyConfig(
        snackbar: Snackbar,
        config: Config
    ){
        if(config.isProgress){
            // Add the spinner view to be represented
            val msgView = snackbar.view.findViewById<View>(R.id.snackbar_text)
            // If the message view has no ViewGroup parent, no spinner is added.
            val parent = (msgView.parent as? ViewGroup)
            parent?.apply{
                val spinner = LayoutInflater.from(snackbar.context)
                    .inflate(R.layout.snackbar_progress_spinner, parent, false)
                // The animation starts only when the spinner's drawable is an AnimationDrawable;
                // otherwise the spinner stays static.
                val animation = spinner.findViewById<ImageView>(R.id.progress_spinner)?.drawable as? AnimationDrawable
                animation?.start()
                // Index 0 places the spinner before the message text.
                parent.addView(spinner, 0)
            }
        }
        // Without an action, the action view is left as inflated.
        config.action?.apply {
            val actionMessage = message
            val actionClick = execute

            // TextUtils.isEmpty treats null and "" alike, so either one hides the button and
            // clears its listener. A click runs actionClick, then dismisses the snackbar.
            snackbar.setAction(actionMessage) { actionClick() }
        }
    }
}
