/*
 * Describes a classified link through its type, navigation parent, query parameter views, derived
 * internal and external URLs, and predicates on its type and parameters. The companion sets are
 * shared by implementations.
 */
package app.renvitro

import android.net.Uri

interface RenviTro {
    val originalUrl: String?
    val type: String?
    val navigationParent: String?
    val absoluteUrl: String?
    val externalUrl: String?

    fun getParameter(key: String): String?
    fun hasParameter(key: String): Boolean

    val isHttp: Boolean
    val isContactType: Boolean
    val isOutboundType: Boolean
    val isIntent: Boolean
    val isExternal: Boolean
    val isDownload: Boolean

    val isPlainUrl: Boolean
    val isNativeApp: Boolean
    val hasNativePlugin: Boolean
    val nativePluginName: String?
    val isSiteSwitch: Boolean

    val externalUri: Uri?
    val internalUri: Uri?
    val internalUrl: String?
    val scheme: String?
    val host: String?
    val path: String?
    val hasNavigationParentKeyword: Boolean
    val hasAbsoluteNavigationParent: Boolean

    val allParameters: Map<String, List<String>>

    /** Every query parameter with its values. */
    fun parameters(): Map<String, List<String>> = allParameters
    val internalParameters: Map<String, List<String>>

    fun isType(value: String): Boolean

    companion object {
        /**
         * Types whose links leave the app; ImmutableRenviTroImpl uses this set for isOutboundType
         * and so strips reserved parameters from their externalUri.
         */
        val externalTypes = setOf<String>("external", "native_app", "native_plugin", "share", "email", "phone", "sms")
        /**
         * navigationParent values read as keywords rather than as URLs.
         */
        val navigationParentKeywords = setOf<String>("none", "site", "current", "module")
    }
}
