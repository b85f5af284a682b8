package dialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.webbridge.CallbackRegistry
import app.webbridge.JavaScriptCallbackHost
import app.webbridge.JavaScriptCallbackPayload
import org.json.JSONObject

/**
 * The web bridge's choice dialog (DialogPlugin): an optional "title", the "message" and one button
 * per entry of the string array stored under [FRAGMENT_TAG], the last being the cancel title. The
 * pressed button is sent under "button" to the page's "statusCallback" through the host that
 * CallbackRegistry keeps under "javaScriptWebBridgeRegistryId".
 */
class ChoiceDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val choices = args.getStringArray(FRAGMENT_TAG) ?: emptyArray()
        val buttons = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        choices.forEachIndexed { index, choice ->
            val button = Button(requireContext(), null, android.R.attr.borderlessButtonStyle)
            button.text = choice
            button.setOnClickListener { onChoice(index, choices) }
            buttons.addView(button)
        }
        val builder = AlertDialog.Builder(requireContext())
        args.getString("title")?.let { builder.setTitle(it) }
        return builder.setMessage(args.getString("message")).setView(buttons).create()
    }

    /**
     * Like the alert dialog of DialogPlugin, a choice is reported by its index and the cancel
     * button by its title.
     */
    private fun onChoice(index: Int, choices: Array<String>) {
        val args = requireArguments()
        val registry = args.getString("javaScriptWebBridgeRegistryId")
            ?.let { CallbackRegistry.pendingCallbacks.remove(it) } as? JavaScriptCallbackHost
        val button: Any = if (index == choices.lastIndex) choices[index] else index
        registry?.sendPayload(JavaScriptCallbackPayload(args.getInt("statusCallback"), JSONObject().put("button", button)))
        dismiss()
    }

    companion object {
        /** The fragment's tag, and the arguments key of the choices. */
        const val FRAGMENT_TAG = "ChoiceDialogFragment"
    }
}
