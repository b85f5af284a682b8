/*
 * Serves as the base for bridge plugins. The constructor pulls the path, internal parameters and
 * integer callback id from the request, and keeps the activity and callback host only through weak
 * references. Subclasses do their work in execute. They may override onActivityResult to receive
 * results from activities they started.
 */
package app.webbridge;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import app.renvitro.RenviTro;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public abstract class WebBridgePlugin {
    public final RenviTro request;
    public final String pluginName;
    public final Map<String, List<String>> parameters;
    public final int callbackId;

    public WeakReference<AppCompatActivity> activityRef;
    public WeakReference<JavaScriptCallbackHost> registryRef;

    public WebBridgePlugin(final RenviTro bridgeUrl, final AppCompatActivity activity,
                           final JavaScriptCallbackHost registry) {
        request = bridgeUrl;
        pluginName = bridgeUrl.getPath();
        parameters = bridgeUrl.getInternalParameters();
        // statusCallback must be an integer string, and a missing or non-numeric value makes
        // construction throw a NumberFormatException.
        callbackId = Integer.parseInt(bridgeUrl.getParameter("statusCallback"));

        // Weak references keep the plugin from holding the activity or host alive, so subclasses
        // must handle a null from get().
        activityRef = new WeakReference<>(activity);
        registryRef = new WeakReference<>(registry);
    }

    public abstract void execute();

    /**
     * Ignores results by default, for plugins that start no activity or need no reply.
     */
    public void onActivityResult(int resultCode, Intent data) {
    }

}
