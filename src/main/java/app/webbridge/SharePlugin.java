/*
 * Opens the system share chooser for a text/plain send intent. The intent is filled from the
 * shareTitle and shareURL fields of the request's _nativeAPI JSON parameter. The chooser title
 * comes from the request's title parameter or a default string. No callback payload is sent.
 */
package app.webbridge;

import android.content.Intent;

import edu.sfsu.m.R;
import androidx.appcompat.app.AppCompatActivity;
import logging.BridgeLog;
import app.renvitro.RenviTro;

import org.json.JSONException;
import org.json.JSONObject;

public final class SharePlugin extends WebBridgePlugin {

    public SharePlugin(RenviTro bridgeUrl, AppCompatActivity activity, JavaScriptCallbackHost registry) {
        super(bridgeUrl, activity, registry);
    }

    @Override
    public final void execute() {
        final AppCompatActivity activity = activityRef.get();
        final JavaScriptCallbackHost registry = registryRef.get();
        if (activity == null || registry == null) {
            BridgeLog.warn("web bridge activity reference is null");
            return;
        }

        JSONObject nativeAPI = null;
        try {
            final String rawNativeAPI = request.getParameter("_nativeAPI");
            if (rawNativeAPI != null) {
                nativeAPI = new JSONObject(rawNativeAPI);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A missing or malformed _nativeAPI parameter ends the request without showing anything.
        if (nativeAPI == null) {
            return;
        }
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // isNull covers both an absent key and an explicit JSON null. The title fills both the
        // subject and the title extras.
        if (!nativeAPI.isNull("shareTitle") && nativeAPI.optString("shareTitle", null) != null) {
            String shareTitle = nativeAPI.optString("shareTitle", null);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
            shareIntent.putExtra(Intent.EXTRA_TITLE, shareTitle);
        }

        // The URL is shared as the text body.
        if (!nativeAPI.isNull("shareURL") && nativeAPI.optString("shareURL", null) != null) {
            shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    nativeAPI.optString("shareURL", null)
            );
        }

        // The chooser heading uses the request's title parameter, not shareTitle.
        final String title = request.getParameter("title");
        activity.startActivity(
                Intent.createChooser(
                        shareIntent,
                        title != null
                                ? title
                                : activity.getResources().getString(
                                        R.string.share_dialog_title))
        );
    }
}
