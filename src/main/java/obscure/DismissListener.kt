package obscure

import android.content.DialogInterface

/**
 * Hands the obscure dialog to [callback] once its window is shown.
 */
class DismissListener(
    private val callback: (ObscureScreenDialog) -> Unit,
    private val dialog: ObscureScreenDialog,
) : DialogInterface.OnShowListener {
    override fun onShow(shown: DialogInterface) {
        callback(dialog)
    }
}
