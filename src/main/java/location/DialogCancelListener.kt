package location

import android.content.DialogInterface

/**
 * A prompt cancelled by back press or an outside touch loads nothing; the handler only forgets the
 * dialog, which is already gone.
 */
internal class DialogCancelListener(private val handler: LocationSwitchDialogHandler) : DialogInterface.OnCancelListener {
  override fun onCancel(dialog: DialogInterface?) {
    handler.alertDialog = null
  }
}
