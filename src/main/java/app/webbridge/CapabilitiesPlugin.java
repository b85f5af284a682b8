/*
 * Answers a capability query for another registered plugin. It looks up the plugin by its trimmed
 * path and requested version, then calls that plugin class's static supportedCapabilities method
 * by reflection. The resulting map is sent to the callback as JSON, or a 404 error is sent when no
 * plugin matches.
 */
package app.webbridge;

import app.utils.VersionUtils;
import error.SimpleError;
import androidx.appcompat.app.AppCompatActivity;
import logging.BridgeLog;
import app.audit.PluginRegistry;
import app.plugin.model.ActivityPlugin;
import app.renvitro.RenviTro;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CapabilitiesPlugin extends WebBridgePlugin {

    public CapabilitiesPlugin(RenviTro bridgeUrl, AppCompatActivity activity, JavaScriptCallbackHost registry) {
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
        // The version defaults to "1". When _renvitro_version repeats, the last value wins, so 1
        // then 2 gives "2".
        String version = "1";
        if (parameters.containsKey("_renvitro_version")) {
            List<String> versionNumberList = parameters.get("_renvitro_version");
            if (versionNumberList != null && !versionNumberList.isEmpty()) {
                version = versionNumberList.get(versionNumberList.size() - 1);
            }
        }
        // Slashes are trimmed from the request path so it can be matched against registered plugin
        // names.
        final ActivityPlugin plugin = (ActivityPlugin) PluginRegistry.getPluginWithVersion(
                VersionUtils.trimSlashes(pluginName),
                version
        );
        if (plugin != null) {
            Map<String, Object> supportedCapabilities = null;
            try {
                Method method = plugin.pluginClass.getMethod("supportedCapabilities");
                // Invoked with a null receiver, so the method must be static and take no
                // arguments. Any failure, such as a missing method, a non-static method or a
                // thrown exception, falls back to an empty map.
                Object result = method.invoke(null);
                // A null or non-Map return value also ends up as an empty map, so the callback
                // then gets an empty JSON object.
                if (result instanceof Map) {
                    supportedCapabilities = (Map<String, Object>) result;
                }
            } catch (Exception e) {
                supportedCapabilities = new HashMap<>();
            }
            if (supportedCapabilities == null) {
                supportedCapabilities = new HashMap<>();
            }
            JSONObject capabilitiesJson = new JSONObject();
            for (Map.Entry<String, Object> entry : supportedCapabilities.entrySet()) {
                try {
                    capabilitiesJson.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    // A value that JSONObject rejects, such as a non-finite double, is replaced by
                    // JSON null so the key still appears in the reply.
                    try {
                        capabilitiesJson.put(entry.getKey(), JSONObject.NULL);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    BridgeLog.error(
                            "Capability structure is not valid for key: "
                                    + entry.getKey()
                    );
                }
            }
            registry.sendPayload(
                    new JavaScriptCallbackPayload(
                            callbackId,
                            capabilitiesJson,
                            null
                    )
            );
        } else {
            // The error payload carries no data, only a 404 with the message "Plugin not found".
            registry.sendPayload(
                    new JavaScriptCallbackPayload(
                            callbackId,
                            null,
                            new SimpleError(404, "Plugin not found", "")
                    )
            );
        }
    }
}
