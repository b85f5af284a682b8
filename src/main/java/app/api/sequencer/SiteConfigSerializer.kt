/*
 * Turns a HelloApiResponse into JSON text in the root-level shape that HelloResponseParser reads
 * back from the cache; a null response gives null. It fills one Jackson ObjectNode and writes it
 * out with a new ObjectMapper created on each call.
 */
package app.api.sequencer

import com.fasterxml.jackson.databind.ObjectMapper

object SiteConfigSerializer: (HelloApiResponse?) -> String? {
    override fun invoke(siteConfig: HelloApiResponse?): String? {
        if (siteConfig == null)
            return null

        val objectMapper = ObjectMapper()

        // Map to JSON
        val rootNode = objectMapper.createObjectNode()
        rootNode.put("version", siteConfig.appVersion)
        rootNode.put("appURL", siteConfig.appUrl)
        rootNode.put("rootURL", siteConfig.baseUrl)
        rootNode.put("homeURL", siteConfig.homeUrl)
        rootNode.put("authority", siteConfig.siteAuthority)
        rootNode.put("authfailedURL", siteConfig.authFailedUrl)
        // authentication and apiEndpoints are written only when present, while tabInfo, modules
        // and capabilities always appear, empty if need be.
        siteConfig.authentication?.let {
            rootNode.putObject("authentication").also { node ->
                node.put("required", it.isRequired)
                node.put("authenticated", it.isAuthenticated)
                node.put("authority", it.authority)
                node.put("authURL", it.authUrl)
                node.put("authFailureURL", it.authFailureUrl)
            }
        }
        // tabs stays an empty array unless tabConfiguration is Tabbed and its tabInfos are
        // non-null.
        rootNode.putObject("tabInfo").let { tabInfoNode ->
            val tabsNode = tabInfoNode.putArray("tabs")
            (siteConfig.tabConfiguration as? Tabbed)?.let {
                for (tab in it.tabInfos ?: emptyList()) {
                    tabsNode.addObject().also { node ->
                        node.put("id", tab.id)
                        node.put("title", tab.title)
                        node.put("rootURL", tab.rootUrl)
                        // The tab's iconName is stored under the key iconType.
                        node.put("iconType", tab.iconName)
                        node.put("navbarImage", tab.navBarImage)
                    }
                }
            }
        }
        val modulesNode = rootNode.putArray("modules")
        siteConfig.modules.forEach { module ->
            modulesNode.addObject().also { node ->
                node.put("id", module.moduleId)
                node.put("parentId", module.parentId)
            }
        }
        val capabilitiesNode = rootNode.putObject("capabilities")
        // Each capability becomes one boolean field named after it, the reverse of
        // CapabilityMapper. A repeated name keeps the last value, since put replaces an existing
        // field.
        siteConfig.capabilities.forEach { capability ->
            capabilitiesNode.put(capability.capabilityName, capability.isEnabled)
        }
        siteConfig.apiEndpoints?.let {
            // Keys here are snake_case, so registerDevice goes out as device_register and
            // locateSite as locate_site.
            rootNode.putObject("apiEndpoints").also { node ->
                node.put("site_config", it.siteConfig)
                node.put("menus", it.menus)
                node.put("locate_site", it.locateSite)
                node.put("device_register", it.registerDevice)
                node.put("device_unregister", it.unregisterDevice)
                node.put("outbound_link", it.outboundLink)
            }
        }
        return objectMapper.writeValueAsString(rootNode)
    }
}
