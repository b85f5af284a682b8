/*
 * Builds a contact insert intent from the name, email, phone and title parameters of a bridge
 * request, and starts it through the callback host with request code 8. After the user saves, the
 * contacts app is asked to finish and return. A RESULT_OK reply then sends {"added": true} to the
 * request's callback id.
 */
package app.webbridge;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;

import androidx.appcompat.app.AppCompatActivity;
import logging.BridgeLog;
import app.renvitro.RenviTro;

import org.json.JSONException;
import org.json.JSONObject;

public final class ContactPlugin extends WebBridgePlugin {

    public ContactPlugin(RenviTro bridgeUrl, AppCompatActivity activity,
                  JavaScriptCallbackHost registry) {
        super(bridgeUrl, activity, registry);
    }

    @Override
    public final void execute() {
        // Only the host is needed to start the intent, so a cleared activity reference does not
        // stop this step.
        final JavaScriptCallbackHost registry = registryRef.get();
        if (registry == null) {
            BridgeLog.warn("chrome client activity reference is null");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        String name = null;
        BridgeLog.debug("set contact detail parameters");
        // A full "name" parameter takes precedence over firstname and lastname.
        if (request.hasParameter("name")) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME,
                    request.getParameter("name"));
        } else {
            String firstName = request.getParameter("firstname");
            String lastName = request.getParameter("lastname");
            if (firstName != null) {
                if (lastName != null) {
                    // Joins with one space, so "Ada" and "Lovelace" give "Ada Lovelace".
                    name = firstName + " " + lastName;
                    intent.putExtra(ContactsContract.Intents.Insert.NAME,
                            name);
                } else {
                    name = firstName;
                    intent.putExtra(ContactsContract.Intents.Insert.NAME,
                            name);
                }
            } else {
                // Reached when firstname is missing. If lastname is missing too, the name extra is
                // set to null.
                name = lastName;
                intent.putExtra(ContactsContract.Intents.Insert.NAME,
                        name);
            }
        }
        if (request.hasParameter("email")) {
            BridgeLog.debug("set contact email");
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL,
                    request.getParameter("email"));
        }
        if (request.hasParameter("phone")) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE,
                    request.getParameter("phone"));
        }
        if (request.hasParameter("title")) {
            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE,
                    request.getParameter("title"));
        }
        // Asks the contacts app to return to the caller once the contact is saved, instead of
        // staying open.
        intent.putExtra("finishActivityOnSaveCompleted", true);
        registry.startForResult(intent, this, 8);
        BridgeLog.debug("show contact chooser");
    }

    @Override
    public final void onActivityResult(int resultCode, Intent data) {
        BridgeLog.debug("return from activity");
        // A cancelled or failed insert sends no callback at all.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        AppCompatActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("added", true);
            registryRef.get().sendPayload(
                    new JavaScriptCallbackPayload(this.callbackId, jsonObject, null));
        } catch (JSONException ignored) {}

    }
}
