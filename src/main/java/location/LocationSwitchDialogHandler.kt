/*
 * Shows an alert dialog each time the locate-site response flow emits a prompt that has a
 * "message" entry, replacing any dialog already open. Collection starts in GlobalScope at
 * construction and lasts as long as that flow does. Because collectLatest is used, a newer
 * response cancels an update that has not finished yet. Each button is added only when both its
 * title and its URL are present, and every button passes this handler, the URL and kind 2 to
 * ActionClickListener.
 */
package location

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.activity.ActionClickListener
import app.api.sequencer.LocateSiteApiRequestBase
import app.api.sequencer.LocateSiteApiResponse
import app.content.WebContentRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LocationSwitchDialogHandler(
  locateSiteApiResponse: Flow<LocateSiteApiResponse>,
  private val contextProvider: suspend () -> AppCompatActivity,
  // Read by ActionClickListener (kind 2) when a button is pressed.
  @JvmField
  val onLocationSelected: (WebContentRequest) -> Unit,
  @JvmField
  val onOptionClicked: (LocateSiteApiRequestBase) -> Unit,
) {

  /**
   * Holds the dialog currently shown so the next response can dismiss it before showing a new one.
   */
  internal var alertDialog: AlertDialog? = null

  init {
    GlobalScope.launch {
      locateSiteApiResponse
        .filterNotNull()
        .filter { it.promptData.containsKey("message") }
        .collectLatest { onUpdateLocateSiteApiResponse(it) }
    }
  }

  private suspend fun onUpdateLocateSiteApiResponse(response: LocateSiteApiResponse) {
    // Dialogs must be built and shown on the main thread, and contextProvider is also called from
    // here.
    withContext(Dispatchers.Main) {
      alertDialog?.dismiss()

      alertDialog =
        AlertDialog.Builder(contextProvider()).apply {
          val promptData = response.promptData
          setMessage(promptData["message"])

          val confirmTitle = promptData["confirmButtonTitle"]
          val confirmUrl = promptData["confirmButtonWebURL"]
          // A prompt with a confirm title but no confirm URL gets no positive button.
          if (confirmTitle != null && confirmUrl != null) {
            setPositiveButton(
              confirmTitle,
              ActionClickListener(this@LocationSwitchDialogHandler, confirmUrl, 2),
            )
          }

          val cancelTitle = promptData["cancelButtonTitle"]
          val cancelUrl = promptData["cancelButtonURL"]
          if (cancelTitle != null && cancelUrl != null) {
            setNegativeButton(
              cancelTitle,
              ActionClickListener(this@LocationSwitchDialogHandler, cancelUrl, 2),
            )
          }
          // Dismissing the dialog without pressing a button is passed to DialogCancelListener
          // together with this handler.
          setOnCancelListener(DialogCancelListener(this@LocationSwitchDialogHandler))
        }

          .show()
    }
  }
}
