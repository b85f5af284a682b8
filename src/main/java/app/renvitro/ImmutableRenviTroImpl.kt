/*
 * Parses one URL, entirely in the constructor, into an immutable classified link made of a type
 * string, a normalized Uri and query parameters sorted into maps. Links in the app scheme or "kgo"
 * take their type from the host or _renvitro_type, and web or api ones are moved onto the base
 * URL. Other links are typed by scheme, by matching the base URL's host and path, or by a
 * same-host "_current" path, and otherwise become "external". Getters rebuild URLs from the stored
 * Uri and one of the maps, putting valueless parameters first.
 */
package app.renvitro

import android.net.Uri
import android.net.UrlQuerySanitizer
import app.utils.nullIfBlank
import okhttp3.HttpUrl.Companion.toHttpUrl

class ImmutableRenviTroImpl(
    override val originalUrl: String,
    private val currentUrlProvider: () -> String?,
    private val baseUrlProvider: () -> String?,
    private val appSchemeProvider: () -> String
) : RenviTro {
    /**
     * Accepted types for app-scheme links; a host or _renvitro_type outside this set yields "web".
     * This set and the two keys below are declared above init because init reads them, and Kotlin
     * initializes in declaration order.
     */
    private val internalTypes = setOf(
            "email",
            "phone",
            "sms",
            "share",
            "native_app",
            "native_plugin",
            "api",
            "web",
            "native_plugin",
            "site",
            "app",
            "unknown"
    )
    private val typeKey = "_renvitro_type"
    private val navigationParentKey = "_renvitro_navigationparent"

    private val uri: Uri
    override val type: String
    /**
     * Set from the last _renvitro_navigationparent parameter during init; stays null without one.
     */
    override var navigationParent: String? = null
    /**
     * Every map keeps insertion order and distinct values. allParameters holds only reserved
     * parameters plus the type, externalParameters only non-reserved ones, and internalParameters
     * every parameter that has a value plus the type.
     */
    override val allParameters: MutableMap<String, MutableList<String>>
    override val internalParameters: MutableMap<String, MutableList<String>>
    private val externalParameters: MutableMap<String, MutableList<String>>
    /**
     * Names whose sanitized value was null; they appear in no map, but buildUri re-adds them and
     * hasParameter counts them.
     */
    private val nullParameterNames: ArrayList<String>
    init {
        // A blank URL throws a plain Exception, so callers must be ready to catch it.
        if (originalUrl.isBlank()) {
            throw Exception("URI is blank")
        }
        nullParameterNames = ArrayList()
        allParameters = mutableMapOf()
        internalParameters = mutableMapOf()
        externalParameters = mutableMapOf()
        var renviTroType: String? = null

        // normalizeScheme lowercases the scheme, so the scheme checks below match any case.
        val normalizedUri = Uri.parse(originalUrl).normalizeScheme()
        // A relative URL is resolved against the current URL, if that one parses
        val baseUri = if (normalizedUri.isRelative) {
            // The current URL must parse as an OkHttp HttpUrl; if it is absent or not http(s), the
            // relative URI is kept, has no scheme and throws below.
            currentUrlProvider()?.let {
                try {
                    it.toHttpUrl()
                } catch (ignored: IllegalArgumentException) {
                    null
                }
            }?.resolve(originalUrl)?.let { Uri.parse(it.toString()) }
        } else {
            null
        }
        val uri = baseUri ?: normalizedUri
        val scheme = uri.scheme
            ?: throw Exception("Unable to determine scheme for URI: $uri")
        var normalizedUrl: Uri = if (scheme in arrayOf(appSchemeProvider(), "kgo")) {
            // A non-blank host wins over _renvitro_type, and only a blank host consults the query.
            // For example, host "phone" gives "phone", while host "foo" gives "web" without
            // reading the query.
            val kgoType = (uri.host.nullIfBlank() ?: uri.getQueryParameter(typeKey)).let { host ->
                if (host in internalTypes) host else null
            } ?: "web"
            renviTroType = kgoType
            // Only web and api links are rebuilt; other app-scheme links keep their URI unchanged.
            if (kgoType !in listOf("web", "api")) {
                uri
            } else {
                val pathSegments = uri.pathSegments
                // The link's host is dropped and its decoded path segments are re-encoded after
                // the base URL's path, so base path /site and link path /a/b give /site/a/b.
                Uri.parse(baseUrlProvider()).buildUpon()
                    .apply {
                        pathSegments.forEach { pathSegment -> appendPath(pathSegment) }
                    }.also { newUri ->
                        uri.encodedQuery?.let {
                            // An empty query is treated like no query.
                            if (uri.encodedQuery.isNotEmpty()) {
                                uri.encodedQuery
                            } else {
                                null
                            }
                        }
                            ?.let { encodedQuery ->
                                val sanitizer = uri.createSanitizer()
                                // appendQueryParameter needs a value, so names with a null value
                                // are set aside and written into the query by hand below.
                                val nullOnlyParameters = mutableListOf<String>()
                                sanitizer.parameterList.forEach { param ->
                                    if (param.mValue == null) {
                                        nullOnlyParameters.add(param.mParameter)
                                    } else {
                                        newUri.appendQueryParameter(param.mParameter, param.mValue)
                                    }
                                }
                                if (nullOnlyParameters.isNotEmpty()) {
                                    // Builds the query as the encoded null-valued names joined by
                                    // "&", then "&" and the valued query; for a=1&flag this gives
                                    // flag&a=1.
                                    val newQuery = run {
                                        val buffer = StringBuilder()
                                        val parsedQuery = newUri.build().encodedQuery
                                        val itr = nullOnlyParameters.iterator()
                                        while (itr.hasNext()) {
                                            val param = itr.next()
                                            val unescaped = Uri.encode(sanitizer.unescape(param))
                                            buffer.append(unescaped)
                                            if (itr.hasNext()) {
                                                buffer.append("&")
                                            } else {
                                                if (parsedQuery?.isNotEmpty() == true) {
                                                    buffer.append("&")
                                                }
                                            }
                                        }
                                        val nonEmptyBuffer = if (buffer.isEmpty()) {
                                            null
                                        } else {
                                            buffer
                                        }
                                        if (parsedQuery?.isNotEmpty() == true)
                                            nonEmptyBuffer?.append(parsedQuery)
                                        nonEmptyBuffer
                                    }?.toString()
                                    newUri.encodedQuery(newQuery)
                                }
                            }
                    }
                    .run { build() }
            }
        } else {
            uri
        }
        if (normalizedUrl.isHierarchical) {
            // Parameters are read from the rewritten URL, so for web and api links they are the
            // ones carried over onto the base URL. Opaque URIs such as mailto: leave every map
            // empty.
            normalizedUrl.encodedQuery?.let { if (it.isNotEmpty()) normalizedUrl.createSanitizer() else null }?.let { sanitizer ->
                sanitizer.parameterList?.forEach { param ->
                    val name = param.mParameter
                    val value = param.mValue
                    if (value == null) {
                        nullParameterNames.add(name)
                    } else {
                        // Names containing "_kgologin_" or "_renvitro_" are reserved, except the
                        // lat, lon and capabilities ones and "_kgologin_state", which are
                        // external.
                        val isCaiParameter =
                                listOf("_kgologin_", "_renvitro_").any { name.contains(it) } &&
                                        !listOf("_renvitro_lat").any(name::contains) &&
                                        !listOf("_renvitro_lon").any(name::contains) &&
                                        !listOf("_renvitro_capabilities").any(name::contains) &&
                                        name != "_kgologin_state"
                        if (isCaiParameter) {
                            // hasReservedParameter skips a second _renvitro_type or
                            // _renvitro_navigationparent, so the first value of each is kept;
                            // other reserved names collect distinct values.
                            if (!allParameters.hasReservedParameter(name, typeKey, navigationParentKey)) {
                                allParameters.addParameter(name, value)
                            }
                            // The query type counts only when no type came from the host, and
                            // unlike the host it is not checked against internalTypes.
                            if (renviTroType == null && name == typeKey) {
                                renviTroType = value
                            } else if (name == navigationParentKey) {
                                navigationParent = value
                            }
                        } else {
                            externalParameters.addParameter(name, value)
                        }
                        // internalParameters receives every valued parameter, reserved or not,
                        // with the same first-wins rule for the two keys.
                        if (!internalParameters.hasReservedParameter(name, typeKey, navigationParentKey)) {
                            internalParameters.addParameter(name, value)
                        }
                    }
                }
            }
        }
        // With no type yet, classification tries the scheme first, then the base URL, then the
        // current page, and falls back to "external".
        if (renviTroType == null) {
            val externalType = when (normalizedUrl.scheme) {
                "webcal" -> "webcal"
                "phone",
                "tel" -> "phone"
                "email",
                "mailto" -> "email"
                "sms" -> "sms"
                else -> null
            }
            val newUrlType = externalType?.let {
                SimpleTarget(externalType)
            } ?: run {
                val baseUri = baseUrlProvider()?.let { Uri.parse(it) }

                // Matches when the hosts are equal and each base path segment that the link also
                // has at the same index is equal, so a link path shorter than the base path still
                // matches. For example, base /site/a matches /site and /site/a/b but not /other/a.
                if (normalizedUrl.isHierarchical && baseUri?.host == normalizedUrl.host && baseUri?.pathSegments?.let { kgoUri ->
                            return@let normalizedUrl.pathSegments?.let { outboundPath ->
                                return@let kgoUri.withIndex().none { (index, pathSegment) ->
                                    outboundPath.lastIndex >= index && outboundPath[index] != pathSegment
                                }
                            }
                        } == true) {
                    return@run SimpleTarget("web")
                }

                val currentRootUrl = currentUrlProvider()?.let {
                    Uri.parse(it)
                }
                // Sharing the current page's host is not enough: the last path segment must be
                // "_current", otherwise the link is "external".
                return@run currentRootUrl?.takeIf {
                    runCatching {
                        it.host == normalizedUrl.host
                    }.getOrDefault(false)
                }?.let {
                    normalizedUrl.pathSegments?.let { pathSegments ->
                        if (pathSegments.lastOrNull() == "_current") {
                            // "_current" has lastIndex 7, so the range runs from the slash to
                            // start + 8, covering all nine characters of "/_current"; if it starts
                            // at 20 the range is 20..28.
                            val lastSegmentLastIndex = "_current".lastIndex
                            val url = normalizedUrl.toString()
                            val start = url.lastIndexOf("/_current")
                            val end = start + lastSegmentLastIndex + 1
                            start..end
                        } else null
                    }
                }?.let {
                    // The replacement is the base URL's path, which is null when the base URL is
                    // missing or fails to parse.
                    WebTarget(it, runCatching { Uri.parse(baseUrlProvider()).path }.getOrNull())
                } ?: SimpleTarget("external")
            }

            renviTroType = newUrlType.type

            if (newUrlType is WebTarget) {
                // The "_current" part of the URL is replaced by the base URL's path
                runCatching {
                    // A link ending in x/_current with base path /site becomes x/site. With a null
                    // base path or a failed rebuild the URL stays as it was, though its type
                    // remains "web".
                    newUrlType.path?.let { path ->
                        Uri.parse(
                                normalizedUrl.toString().replaceRange(
                                        newUrlType.range,
                                        path
                                ).toString()
                        )
                    }
                }.onFailure { it.printStackTrace() }.getOrNull()?.let {
                    normalizedUrl = it
                }
            }
        }

        // renviTroType is set on every path above. addParameter skips a value already present, so
        // a type read from the query is not added twice.
        allParameters.addParameter(typeKey, renviTroType!!)
        internalParameters.addParameter(typeKey, renviTroType!!)
        this.uri = normalizedUrl
        type = renviTroType!!
    }

    /**
     * Same as internalUri: the stored Uri with every valued parameter.
     */
    override val absoluteUrl: String
        get() = internalUri.toString()

    override val externalUri: Uri
        get() = (if (isOutboundType) externalParameters else internalParameters).run {
            uri.buildUri(this)
        }

    override val externalUrl: String
        get() = externalUri.toString()

    /**
     * These three are computed once, after init has set type and allParameters, which is why they
     * sit below it.
     */
    override val isNativeApp = type == "native_app"

    override val hasNativePlugin = allParameters.containsKey("_renvitro_nativeplugin")

    override val nativePluginName: String? = allParameters["_renvitro_nativeplugin"]?.firstOrNull()

    /**
     * Also true for names present without a value, which getParameter reports as null.
     */
    override fun hasParameter(key: String): Boolean {
        return internalParameters.containsKey(key) || nullParameterNames.contains(key)
    }

    /**
     * Creates the list on first use and keeps values distinct in first-seen order, so a=1&a=2&a=1
     * gives [1, 2].
     */
    private fun MutableMap<String, MutableList<String>>.addParameter(
            key: String,
            value: String
    ) {
        (this[key] ?: mutableListOf()).apply {
            this@addParameter[key] = this
            if (!this@apply.contains(value)) {
                add(value)
            }
        }
    }

    /**
     * True only when key is one of reservedParameters and the map already has it; any other key
     * returns false, so it blocks repeats of those keys alone.
     */
    private fun MutableMap<String, MutableList<String>>.hasReservedParameter(
            key: String,
            vararg reservedParameters: String
    ): Boolean {
        reservedParameters.forEach { reservedParameter ->
            if (key == reservedParameter) {
                if (containsKey(reservedParameter)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Accepts parameters with any name, filters values with getAllButNulLegal and parses this
     * Uri's encoded query; with no query nothing is parsed.
     */
    private fun Uri.createSanitizer(): UrlQuerySanitizer {
        return KgoQuerySanitizer().apply {
            setAllowUnregisteredParamaters(true)
            unregisteredParameterValueSanitizer = UrlQuerySanitizer.getAllButNulLegal()
            encodedQuery?.let(this::parseQuery)
        }
    }

    /**
     * Equality rests on the three derived URLs, not on originalUrl, so different inputs that
     * normalize alike are equal; hashCode uses the same three strings.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ImmutableRenviTroImpl
        if (absoluteUrl != other.absoluteUrl) return false
        if (externalUrl != other.externalUrl) return false
        if (internalUrl != other.internalUrl) return false
        return true
    }

    override fun hashCode(): Int {
        var result = absoluteUrl.hashCode()
        result = 31 * result + externalUrl.hashCode()
        result = 31 * result + internalUrl.hashCode()
        return result
    }

    /**
     * For hierarchical URIs the query is replaced by the map's entries in insertion order, then
     * the null-valued names are prefixed as in init. Opaque URIs keep their query, and
     * nullParameterNames is always empty for them.
     */
    private fun Uri.buildUri(mutableMap: MutableMap<String, MutableList<String>>): Uri {
        return this@buildUri.normalizeScheme().buildUpon()
            .apply {
                if (!this@buildUri.isOpaque) {
                    this.clearQuery()
                    mutableMap.forEach { (name, value) ->
                        value.forEach { value ->
                            appendQueryParameter(name, value)
                        }
                    }
                }
            }.also { uriBuilder ->
                if (nullParameterNames.isNotEmpty()) {
                    uriBuilder.apply {
                        // Read after the valued parameters were appended, so the valueless names
                        // end up ahead of them.
                        val originalEncodedQuery = build().encodedQuery
                        encodedQuery(
                            StringBuilder().apply {
                                val itr = nullParameterNames.iterator()
                                while (itr.hasNext()) {
                                    val param = itr.next()
                                    val unescaped = Uri.encode(KgoQuerySanitizer().unescape(param))
                                    append(unescaped)
                                    if (itr.hasNext()) {
                                        append("&")
                                    } else if (originalEncodedQuery?.isNotEmpty() == true) {
                                        append("&")
                                    }
                                }
                            }.takeUnless(StringBuilder::isEmpty)?.let { buffer ->
                                if (originalEncodedQuery?.isNotEmpty() == true)
                                    buffer.append(originalEncodedQuery)
                                return@let buffer
                            }?.toString()
                        )
                    }
                }
            }.build().normalizeScheme()
    }

    override fun toString(): String {
        return "ImmutableRenviTroImpl(originalUrl='$originalUrl'" +
                "absoluteUrl='$absoluteUrl'" +
                "externalUrl='$externalUrl'" +
                "internalUrl='$internalUrl')"
    }

    /**
     * Returns the first value from internalParameters; a name with no value gives null.
     */
    override fun getParameter(key: String) = internalParameters[key]?.firstOrNull()

    override val internalUri: Uri
        get() = uri.buildUri(internalParameters)

    /**
     * Unlike internalUri, this uses allParameters, so only reserved parameters and the type appear
     * in the query.
     */
    override val internalUrl: String
        get() = uri.buildUri(allParameters).toString()

    /**
     * A plain URL is one whose original text contains the login return URL, or one that carries
     * the "_kgologin_action" parameter. The return URL is LoginConstants.loginReturnUrl, built here
     * from the app's own scheme (its application id).
     */
    override val isPlainUrl
        get() = listOf("${appSchemeProvider()}://kgologin_return").any(originalUrl::contains)
                || hasParameter("_kgologin_action")

    /**
     * A substring check, so https counts as well as http.
     */
    override val isHttp: Boolean
        get() = uri.scheme?.let { scheme -> listOf("http").any(scheme::contains) } ?: false

    override val isContactType: Boolean
        get() {
            // The scheme mapping in init turns tel into "phone" and mailto into "email"; "webcal"
            // is not a contact type.
            return type in setOf("phone", "email", "sms")
        }

    override val isOutboundType: Boolean
        get() = type in RenviTro.externalTypes

    override val isIntent: Boolean
        get() {
            // Re-parses absoluteUrl on each call; buildUri lowercased the scheme, so an upper-case
            // intent scheme matches too.
            val absUri = Uri.parse(absoluteUrl)
            return absUri?.scheme == "intent"
        }

    override val isExternal: Boolean
        get() {
            return type == "external"
        }

    override val isDownload: Boolean
        get() {
            return hasParameter("_renvitro_download")
        }

    override val isSiteSwitch: Boolean
        get() = allParameters["_renvitro_siteswitch"]?.let {
            it.isNotEmpty() && (type == "app" || type == "site")
        } ?: false

    /**
     * Computed once after init; host and path come from internalUri, which holds the normalized
     * and possibly rewritten URL.
     */
    override val scheme = uri.scheme

    override val host = internalUri.host

    override val path = internalUri.path

    override fun isType(value: String) = type == value

    override val hasNavigationParentKeyword: Boolean
        get() {
            // True when navigationParent is one of "none", "site", "current" or "module".
            return navigationParent in RenviTro.navigationParentKeywords
        }

    override val hasAbsoluteNavigationParent: Boolean
        get() {
            return if (!hasNavigationParentKeyword) {
                // A non-keyword value counts only if it parses as an absolute hierarchical URI, so
                // a full http URL is true, while a bare path or a mailto: URI is false.
                navigationParent?.let { navigationParentUrlString ->
                    Uri.parse(navigationParentUrlString).let { navigationParentUri ->
                        return@let navigationParentUri.isAbsolute && navigationParentUri.isHierarchical
                    }
                } ?: false
            } else false
        }

    /**
     * Holds the result of classifying a link in init that has no type yet; WebTarget carries the
     * "/_current" character range and the path that replaces it.
     */
    private sealed class ResolvedTarget(val type: String)

    private class WebTarget(val range: IntRange, val path: String?) : ResolvedTarget("web")

    private class SimpleTarget(type: String) : ResolvedTarget(type)

    companion object
}
