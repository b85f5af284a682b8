/*
 * Looks up activity plugins by name, either directly with a minimum version or from a
 * MutableRenviTro URL. toPluginUrl turns the URL into a plugin name, and getPluginForUrl checks
 * the version the URL asks for and copies its internal parameters into a Bundle on the plugin
 * found. The maps are static and shared by all callers.
 */
package app.audit;

import timber.log.Timber;

import logging.Log2;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import collections.EmptyMaps;


import app.plugin.model.ActivityPlugin;
import app.plugin.model.PluginInfo;
import app.plugin.model.ServicePlugin;

import app.renvitro.MutableRenviTro;

import app.utils.VersionUtils;

public final class PluginRegistry {
    public static HashMap<String, ActivityPlugin> plugins = new HashMap<>();
    public static HashMap<String, ServicePlugin> pluginsByUrl = new HashMap<>();
    public static HashSet<ServicePlugin> pendingPlugins = new HashSet<>();

    /**
     * Returns the plugin only when compareVersions(version, plugin version) is zero or positive,
     * else null. An unknown id also gives null.
     */
    public static PluginInfo getPluginWithVersion(String pluginId, String version) {
        PluginInfo rplugin = plugins.get(pluginId);
        Log2.debug("get plugin with version");
        if (rplugin != null && VersionUtils.compareVersions(version, rplugin.version) >= 0) {
            return rplugin;
        }
        return null;
    }

    public static PluginInfo getPluginForUrl(MutableRenviTro url) {
        String pluginName = toPluginUrl(url);
        if (pluginName != null) {
            Log2.debug("get plugin with pluginurl");

            ActivityPlugin rplugin = plugins.get(pluginName);
            if (rplugin != null) {
                // A URL without _renvitro_version is treated as version "1".
                if (VersionUtils.compareVersions(url.hasParameter("_renvitro_version") ? url.getParameter("_renvitro_version") : "1", rplugin.version) >= 0) {
                    Bundle bundle = new Bundle();
                    // Parameters are copied only for a URL with a non-empty external URL and at
                    // least one internal parameter. Every other match clears params.
                    if (!TextUtils.isEmpty(url.getExternalUrl())) {
                        Map params = url.getInternalParameters();
                        if (params == null) {
                            params = EmptyMaps.EMPTY;
                        }

                        if (!params.isEmpty()) {
                            params = url.getInternalParameters();
                            if (params == null) {
                                params = EmptyMaps.EMPTY;
                            }

                            // Keys come from the internal parameters, but each value is read
                            // through getParameter.
                            for (String key : (Set<String>) params.keySet()) {
                                bundle.putString(key, url.getParameter(key));
                                Log2.verbose("plugin param going into Bundle: " + key);
                            }

                            // params is stored on the shared map entry, so each call replaces what
                            // the previous call left there.
                            rplugin.params = bundle;
                            return rplugin;
                        }
                    }
                    rplugin.params = null;
                    return rplugin;
                }
            }
            Timber.d("No matching plugin with name: " + pluginName);
        }
        return null;
    }

    /**
     * For "web" and "external" URLs, the name is the URI-decoded native plugin name, or null when
     * there is no native plugin. For "native_plugin", it is the internal URL as is. Any other type
     * gives null.
     */
    public static String toPluginUrl(MutableRenviTro url) {
        String pluginName = null;
        if ("web".equals(url.getType()) || "external".equals(url.getType())) {
            if (url.getHasNativePlugin()) {
                pluginName = url.getNativePluginName();
            }

            if (pluginName != null) {
                pluginName = Uri.decode(pluginName);
                return pluginName;
            }
            return null;
        }

        if ("native_plugin".equals(url.getType())) {
            pluginName = url.getInternalUrl();
            return pluginName;
        }

        return null;
    }
}
