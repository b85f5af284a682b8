/*
 * Logs the unknown command, then reads the activity and callback host held by the base plugin;
 * only when both are still there does it send the page an error payload, with code 404, for the
 * command's callback id.
 */
package app.webbridge;

import androidx.appcompat.app.AppCompatActivity;

import app.renvitro.RenviTro;
import edu.sfsu.m.R;
import error.SimpleError;
import timber.log.Timber;

/**
 * Answers a bridge command no plugin handles with an error, so the page's callback still runs.
 */
public final class UnknownWebBridgePlugin extends WebBridgePlugin {

    public UnknownWebBridgePlugin(RenviTro bridgeUrl, AppCompatActivity activity, JavaScriptCallbackHost registry) {
        super(bridgeUrl, activity, registry);
    }

    @Override
    public void execute() {
        final AppCompatActivity activity = activityRef.get();
        final JavaScriptCallbackHost registry = registryRef.get();
        Timber.w("Unknown web bridge command: %s", request);
        // The warning comes before this check, so the command is logged even when no answer can be
        // sent.
        if (activity == null || registry == null) {
            return;
        }
        // The error's detail joins the request's host with the plugin name.
        registry.sendPayload(
                new JavaScriptCallbackPayload(
                        callbackId,
                        null,
                        new SimpleError(404, activity.getString(R.string.error_webbridge), String.valueOf(request.getHost()) + pluginName)
                )
        );
    }
}
