/*
 * Holds the settings from a hello response, along with the Parser that builds them from a JSON
 * tree. parse first normalises the root URL and, when no app URL is given, derives one from it. It
 * then reads each section on its own, and a missing section becomes null, an empty list or
 * SentinelState.
 */
package app.api.sequencer

import android.net.Uri
import app.util.getBooleanOrNull
import app.util.getObjectOrNull
import app.util.getTextOrNull
import app.util.mapFields
import app.utils.UrlUtils
import com.fasterxml.jackson.databind.JsonNode

data class HelloApiResponse(
    val appVersion: String?,
    val appUrl: String?,
    val baseUrl: String?,
    val homeUrl: String?,
    val siteAuthority: String?,
    val authFailedUrl: String?,
    val authentication: Authentication?,
    val tabConfiguration: TabConfiguration,
    val modules: List<Module>,
    val capabilities: List<Capability>,
    val apiEndpoints: ApiEndpoints?
) {
    class Parser {
        fun parse(rootNode: JsonNode): HelloApiResponse {
            val baseUrl: String? = rootNode.getTextOrNull("rootURL")?.replaceFirst(Regex("[/]+$"), "")
            // Without an explicit app URL, fall back to the scheme and host of the base URL
            val appUrl: String? = rootNode.getTextOrNull("appURL") ?: baseUrl?.let { base ->
                runCatching {
                    val uri = Uri.parse(base)
                    // Keeps only the scheme and what UrlUtils.hostWithPort returns, dropping any
                    // path; any exception while parsing makes appUrl null.
                    uri.scheme + "://" + UrlUtils.hostWithPort(uri)
                }.getOrNull()
            }
            // Missing authentication flags default to false, and text fields stay null when their
            // keys are missing.
            return HelloApiResponse(
                appVersion = rootNode.getTextOrNull("version"),
                appUrl = appUrl,
                baseUrl = baseUrl,
                homeUrl = rootNode.getTextOrNull("homeURL"),
                siteAuthority = rootNode.getTextOrNull("authority"),
                authFailedUrl = rootNode.getTextOrNull("authfailedURL"),
                authentication = rootNode["authentication"]?.let { authNode ->
                    Authentication(
                        isRequired = authNode.getBooleanOrNull("required") ?: false,
                        isAuthenticated = authNode.getBooleanOrNull("authenticated") ?: false,
                        authority = authNode.getTextOrNull("authority"),
                        authUrl = authNode.getTextOrNull("authURL"),
                        authFailureUrl = authNode.getTextOrNull("authFailureURL")
                    )
                },
                tabConfiguration = rootNode["tabInfo"]?.get("tabs")?.takeIf { it.isArray }?.map {
                    // Only an array under tabInfo.tabs yields Tabbed, so an empty array gives
                    // Tabbed with no tabs, while a missing or non-array node gives SentinelState.
                    TabInfo(
                        id = it.getTextOrNull("id"),
                        title = it.getTextOrNull("title"),
                        rootUrl = it.getTextOrNull("rootURL"),
                        iconName = it.getTextOrNull("iconType"),
                        navBarImage = it.getTextOrNull("navbarImage")
                    )
                }?.let { tabInfo -> Tabbed(tabInfo) } ?: SentinelState,
                modules = rootNode["modules"]?.mapNotNull {
                    // An entry without an id is dropped rather than failing the whole list, and
                    // parentId may stay null.
                    Module(
                        moduleId = it.getTextOrNull("id")
                            ?: return@mapNotNull null,
                        parentId = it.getTextOrNull("parentId")
                    )
                } ?: emptyList(),
                capabilities = rootNode.getObjectOrNull("capabilities")?.mapFields(CapabilityMapper)
                    ?: emptyList(),
                apiEndpoints = rootNode.getObjectOrNull("apiEndpoints")?.let { endpointsNode ->
                    ApiEndpoints(
                        siteConfig = endpointsNode.getTextOrNull("site_config"),
                        menus = endpointsNode.getTextOrNull("menus"),
                        locateSite = endpointsNode.getTextOrNull("locate_site"),
                        registerDevice = endpointsNode.getTextOrNull("device_register"),
                        unregisterDevice = endpointsNode.getTextOrNull("device_unregister"),
                        outboundLink = endpointsNode.getTextOrNull("outbound_link")
                    )
                }
            )
        }
    }

    companion object {
        /**
         * One shared Parser instance; Parser has no fields, so reusing it carries nothing between
         * calls.
         */
        val PARSER = Parser()
    }
}
