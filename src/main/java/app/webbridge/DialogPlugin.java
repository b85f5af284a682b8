/*
 * Shows native dialogs for the /alert and /action bridge paths and reports the user's choice to
 * the request's callback id. With more than one option title and a message, it shows a
 * ChoiceDialogFragment whose options end with the cancel title. Otherwise it builds an AlertDialog
 * with a cancel button, an optional destructive button, and either a list of options or a single
 * extra button. The fragment cannot receive the host directly. So the host is stored in a shared
 * map under a random key, and only that key goes into the fragment's arguments.
 */
package app.webbridge;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import app.utils.DialogHelper;
import dialogs.ChoiceDialogFragment;
import androidx.appcompat.app.AppCompatActivity;
import logging.BridgeLog;
import app.renvitro.RenviTro;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class DialogPlugin extends WebBridgePlugin {
    public DialogPlugin(RenviTro bridgeUrl, AppCompatActivity activity, JavaScriptCallbackHost registry) {
        super(bridgeUrl, activity, registry);
    }

    @Override
    public final void execute() {
        final AppCompatActivity activity = activityRef.get();
        final JavaScriptCallbackHost registry = registryRef.get();

        if (activity == null || registry == null) {
            BridgeLog.warn("chrome client activity reference is null");
            return;
        }

        // Any other path only logs an error and shows nothing.
        if (pluginName.equals("/alert") || pluginName.equals("/action")) {
            String title;
            final String cancelTitle;
            // An empty or missing cancel title falls back to the system "Cancel" string.
            if (!TextUtils.isEmpty(this.request.getParameter("cancelButtonTitle"))) {
                cancelTitle = this.request.getParameter("cancelButtonTitle");
            } else {
                cancelTitle = activity.getString(android.R.string.cancel);
            }
            title = request.getParameter("title");
            final String message = request.getParameter("message");
            final String buttonTitlesStr = this.request.getParameter("otherButtonTitles");
            String[] buttonTitles = null;
            if (!TextUtils.isEmpty(buttonTitlesStr)) {
                // The split does not trim, so "Yes, No" yields "Yes" and " No" with a leading
                // space. A string of only commas, such as ",", yields an empty array.
                buttonTitles = buttonTitlesStr.split(",");
            }
            final int numberOfSelectChoices;
            if (buttonTitles != null && buttonTitles.length > 0) {
                numberOfSelectChoices = buttonTitles.length;
            } else {
                // -1 marks "no option titles", covering both a missing parameter and a split that
                // produced nothing.
                numberOfSelectChoices = -1;
            }

            // The fragment is used only when a list must appear alongside a message, because the
            // builder path drops the message whenever it shows a list.
            if (numberOfSelectChoices > 1 && !TextUtils.isEmpty(message)) {
                String[] choices = new String[buttonTitles.length + 1];
                for (int i = 0; i < buttonTitles.length; i++) {
                    choices[i] = buttonTitles[i];
                }
                // The cancel title is appended last, so "Yes,No" becomes Yes, No, Cancel.
                choices[buttonTitles.length] = cancelTitle;
                final String requestUuid = UUID.randomUUID().toString();
                // Stored under the random key carried in the bundle, so the host can be found from
                // the fragment's arguments.
                CallbackRegistry.pendingCallbacks.put(requestUuid, registry);
                final int statusCallback = callbackId;
                final ChoiceDialogFragment fragment = new ChoiceDialogFragment();
                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(title)) {
                    bundle.putString("title", title);
                }
                bundle.putString("message", message);
                bundle.putStringArray(ChoiceDialogFragment.FRAGMENT_TAG, choices);
                bundle.putInt("statusCallback", statusCallback);
                bundle.putString("javaScriptWebBridgeRegistryId", requestUuid);
                fragment.setArguments(bundle);
                fragment.show(activity.getSupportFragmentManager(), ChoiceDialogFragment.FRAGMENT_TAG);
            } else {
                AlertDialog.Builder builder = DialogHelper.createDialogBuilder(activity, title, message);
                // The cancel button reports its own title as the button value, not an index.
                builder.setNegativeButton(cancelTitle, new app.webbridge.DialogButtonListener(this, cancelTitle, registry));
                boolean hasDestructiveButtonOption = false;
                if (!TextUtils.isEmpty(this.request.getParameter("destructiveButtonTitle"))) {
                    // The destructive button reports the fixed value "destructive" instead of its
                    // title.
                    builder.setPositiveButton(this.request.getParameter("destructiveButtonTitle"), new DialogButtonListener(this, "destructive", registry));
                    hasDestructiveButtonOption = true;
                }

                if (numberOfSelectChoices > 1) {
                    BridgeLog.debug("setting list of items");
                    final DialogInterface.OnClickListener listOnClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("button", i);
                                // Reports the tapped position as a number, so the second entry
                                // gives 1.
                                registry.sendPayload(new JavaScriptCallbackPayload(callbackId, jsonObject));
                                dialogInterface.dismiss();
                            } catch (JSONException ignored) {}
                        }
                    };
                    // The builder put the title in the message slot, where it would hide the list.
                    builder.setTitle(title).setMessage(null);
                    builder.setItems(buttonTitles, listOnClickListener);
                } else if (numberOfSelectChoices == 1) {
                    // A single title reports "0". When a destructive title already took the positive
                    // button, this title goes on the neutral button so that slot is not taken
                    // twice.
                    if (!hasDestructiveButtonOption) {
                        DialogButtonListener dialogButtonListener = new app.webbridge.DialogButtonListener(this, "0", registry);
                        builder.setPositiveButton(buttonTitles[0], dialogButtonListener);
                    } else {
                        BridgeLog.debug("setting neutral button");
                        String buttonText = buttonTitles[0];
                        DialogButtonListener neutralListener = new DialogButtonListener(this, "0", registry);
                        builder.setNeutralButton(buttonText, neutralListener);
                    }
                }
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        } else {
            BridgeLog.error("bad parameters for dialog webbridge: " + pluginName);
        }

    }
}
