package obscure

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * Full-screen dialog that hides the app's content while the app is locked. It cannot be cancelled
 * by the user; it is dismissed once the lock is cleared.
 */
class ObscureScreenDialog : DialogFragment() {

    /**
     * Told when the dialog is shown. Not kept across re-creation of the fragment.
     */
    var listener: DismissListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        View(inflater.context)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply { setOnShowListener(listener) }

    /**
     * Callers lock on the companion while they find or show the dialog.
     */
    companion object
}
