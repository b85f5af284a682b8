/*
 * Handles a click on an AlertDialog button. It sends {"button": <name>} to the owning plugin's
 * callback id through the host, then dismisses the dialog.
 */
package app.webbridge;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

public final class DialogButtonListener implements DialogInterface.OnClickListener {

    public final DialogPlugin plugin;
    public final String buttonKey;
    public final String buttonName;
    public final JavaScriptCallbackHost registry;

    public DialogButtonListener(final DialogPlugin plugin, final String buttonName,
                                    final JavaScriptCallbackHost registry) {
        this.plugin = plugin;
        // The reply key is fixed, so every button built this way reports under "button", with only
        // the name varying.
        buttonKey = "button";
        this.buttonName = buttonName;
        this.registry = registry;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put(buttonKey, this.buttonName);
            registry.sendPayload(
                    new JavaScriptCallbackPayload(
                            plugin.callbackId, jsonObject, null));
            // Dismissal happens after the payload is sent.
            dialogInterface.dismiss();
        } catch (JSONException ignored) {}
    }
}
