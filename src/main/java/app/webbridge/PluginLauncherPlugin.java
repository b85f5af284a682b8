/*
 * Launches a registered activity plugin matched by the trimmed request path and requested version.
 * The activity is started through the callback host with request code 999, and its result is
 * mapped back to the request's callback id. A RESULT_OK result carrying result_data JSON sends
 * that JSON. A cancel sends an empty payload. Any other code sends an error carrying that code. A
 * missing plugin goes through the same result handling as code 404.
 */
package app.webbridge;

import android.app.Activity;
import android.content.Intent;

import app.utils.VersionUtils;
import edu.sfsu.m.R;
import error.SimpleError;
import androidx.appcompat.app.AppCompatActivity;
import logging.BridgeLog;
import app.audit.PluginRegistry;
import app.plugin.model.ActivityPlugin;
import app.renvitro.RenviTro;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class PluginLauncherPlugin extends WebBridgePlugin {

    public PluginLauncherPlugin(RenviTro bridgeUrl, AppCompatActivity activity, JavaScriptCallbackHost registry) {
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
        String version = "1";

        if (parameters.containsKey("_renvitro_version")) {
            List<String> versionNumberList = parameters.get("_renvitro_version");
            if (versionNumberList != null && !versionNumberList.isEmpty()) {
                // The last _renvitro_version wins, with "1" as the default, as in capability
                // queries.
                version = versionNumberList.get(versionNumberList.size() - 1);
            }
        }
        String partialPluginString = VersionUtils.trimSlashes(pluginName);

        final ActivityPlugin plugin =
                (ActivityPlugin) PluginRegistry.getPluginWithVersion(partialPluginString, version);

        if (plugin != null) {
            final Intent intent = new Intent(activity, plugin.pluginClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Sets the boolean extra that tells the launched activity it was started from the
            // bridge.
            intent.putExtra("webbridge.plugin.did_invoke", true);

            registry.startForResult(
                    intent,
                    this,
                    999
            );

            BridgeLog.debug("start for handler: " + plugin.pluginClass.getSimpleName());
        } else {
            // 404 is neither OK nor CANCELED, so this produces an error payload with code 404 and
            // no intent data.
            onActivityResult(404, null);
        }
    }

    @Override
    public final void onActivityResult(int resultCode, Intent data) {

        final AppCompatActivity activity = activityRef.get();
        final JavaScriptCallbackHost registry = registryRef.get();
        // The activity is needed here for the error string, so a cleared reference drops the
        // result without any callback.
        if (activity == null) {
            BridgeLog.warn("plugin return not processed");
            return;
        }
        // An OK result without data or extras fails this test and takes the next branch. Because
        // RESULT_OK is -1 and not CANCELED, it is reported as an error with code -1.
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            try {
                final String resultData = data.getStringExtra("webbridge.plugin.result_data");
                if (resultData == null) {
                    // A missing result string is treated like unparsable JSON: the exception is
                    // printed and no payload is sent.
                    throw new JSONException("result_data is missing");
                }
                final JSONObject json = new JSONObject(
                        resultData
                );
                registry.sendPayload(
                        new JavaScriptCallbackPayload(
                                callbackId,
                                json,
                                null
                        )
                );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (resultCode != Activity.RESULT_CANCELED) {
            BridgeLog.warn("Result is not ok, return code: " + resultCode);
            registry.sendPayload(
                    new JavaScriptCallbackPayload(
                            callbackId,
                            null,
                            new SimpleError(
                                    resultCode,
                                    activity.getString(R.string.error_webbridge),
                                    null
                            )
                    )
            );
        } else {
            // A cancel sends the callback with neither data nor an error.
            registry.sendPayload(
                    new JavaScriptCallbackPayload(
                            callbackId,
                            null,
                            null
                    )
            );
        }
    }
}
