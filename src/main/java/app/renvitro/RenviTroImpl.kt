package app.renvitro

import android.net.Uri
import app.renvitro.RenviTroCreator.errorHandler
import timber.log.Timber

/**
 * This class wraps a RenviTro so that the inner RenviTro can be replaced
 * if we need to change the underlying contents of the RenviTro.
 *
 * Operations will be mirrored to the inner RenviTro if one is present.
 *
 * If the canonical reference of the RenviTro has changed, the inner
 * reference will be replaced, while the outer reference is retained.
 */
class RenviTroImpl(
    originalUrl: String,
    private val getAppUrl: () -> String,
    private val getBaseUrl: () -> String,
    private val getApplicationId: () -> String,
) : MutableRenviTro {

    /**
     * Null when the initial URL cannot be parsed; every getter below then returns null, false or
     * an empty map instead of throwing.
     */
    internal var innerRenviTro: RenviTro? = createRenviTro(originalUrl)

    /**
     * Any Throwable from construction is reported through errorHandler when one is set and turned
     * into null, so callers never see the exception.
     */
    internal fun createRenviTro(url: String): ImmutableRenviTroImpl? {
        return try {
            ImmutableRenviTroImpl(
                url,
                getAppUrl,
                getBaseUrl,
                getApplicationId
            )
        } catch (e: Throwable) {
            errorHandler?.invoke(
                ImmutableRenviTroImpl.Companion,
                e.message ?: "Error creating RenviTro",
                e
            )
            null
        }
    }

    /**
     * Appends rather than replaces: an existing entry for key stays and a second one is added. If
     * there is no inner URL or the rebuilt one fails to parse, the previous inner URL is kept.
     */
    override fun putParameter(key: String, value: String?) {
        val uri = innerRenviTro?.internalUri
        val newUrl = uri?.buildUpon()
            ?.appendQueryParameter(key, value)
            ?.build()?.toString()

        val newInner = newUrl?.let { createRenviTro(newUrl) }
        if (newInner == null) {
            Timber.w("RenviTro was not in a valid state before attempting to add param")
        } else {
            innerRenviTro = newInner
        }
    }

    /**
     * Equality goes by the inner URL only, so two wrappers that both failed to parse compare
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RenviTroImpl

        return innerRenviTro == other.innerRenviTro
    }

    override fun hashCode(): Int {
        return innerRenviTro?.hashCode() ?: 0
    }

    /**
     * This sets the navigation parent: every existing _renvitro_navigationparent entry is dropped
     * and exactly one is appended with the given value.
     */
    override fun setNavigationParent(navigationParent: String) {
        val uri = innerRenviTro?.internalUri
        val builder = uri?.buildUpon()

        // Rebuild the query without any existing navigation parent, then append the new one.
        val newUrl: Uri? = if (uri != null && builder != null) {
            builder.clearQuery()
            // Each name appears once here, so every value of a repeated key is appended in order.
            uri.queryParameterNames.forEach {
                if (it != "_renvitro_navigationparent") {
                    uri.getQueryParameters(it).forEach { value ->
                        builder.appendQueryParameter(it, value)
                    }
                }
            }
            builder.appendQueryParameter(
                "_renvitro_navigationparent",
                navigationParent
            )
            builder.build()
        } else {
            null
        }

        // On failure the inner URL is left as it was, so once set it is never replaced by null.
        val newInner = newUrl?.let { createRenviTro(it.toString()) }
        if (newInner == null) {
            Timber.w("RenviTro was not in a valid state before attempting to replace param")
        } else {
            innerRenviTro = newInner
        }
    }

    /**
     * The URL to request from the server: the external URL, without the app's own parameters.
     */
    fun build(): String? = externalUrl

    /** Sets a parameter: the navigation parent replaces the one there, any other key is added. */
    fun setParameter(key: String, value: String) =
        if (key == "_renvitro_navigationparent") setNavigationParent(value) else putParameter(key, value)

    @JvmName("absoluteUrlOf")
    fun getAbsoluteUrl(): String? = absoluteUrl

    override fun toString(): String {
        return "RenviTroImpl(innerRenviTro=$innerRenviTro)"
    }

    /**
     * Pass on getter operations to the inner Url if possible. Otherwise return
     * the default/fallback value for each.
     */
    override val absoluteUrl: String?
        get() = innerRenviTro?.absoluteUrl
    override val externalUri: Uri?
        get() = innerRenviTro?.externalUri
    override val isNativeApp: Boolean
        get() = innerRenviTro?.isNativeApp ?: false
    override val hasNativePlugin: Boolean
        get() = innerRenviTro?.hasNativePlugin ?: false

    override fun hasParameter(key: String): Boolean {
        return innerRenviTro?.hasParameter(key) ?: false
    }

    override val originalUrl: String?
        get() = innerRenviTro?.originalUrl
    override val type: String?
        get() = innerRenviTro?.type
    override val nativePluginName: String?
        get() = innerRenviTro?.nativePluginName
    override val internalParameters: Map<String, List<String>>
        get() = innerRenviTro?.internalParameters ?: mapOf()

    override fun getParameter(key: String): String? {
        return innerRenviTro?.getParameter(key)
    }

    override val allParameters: Map<String, List<String>>
        get() = innerRenviTro?.allParameters ?: mapOf()
    override val scheme: String?
        get() = innerRenviTro?.scheme
    override val navigationParent: String?
        get() = innerRenviTro?.navigationParent
    override val externalUrl: String?
        get() = innerRenviTro?.externalUrl
    override val hasAbsoluteNavigationParent: Boolean
        get() = innerRenviTro?.hasAbsoluteNavigationParent ?: false
    override val isContactType: Boolean
        get() = innerRenviTro?.isContactType ?: false
    override val host: String?
        get() = innerRenviTro?.host
    override val isDownload: Boolean
        get() = innerRenviTro?.isDownload ?: false

    override fun isType(type: String): Boolean {
        return innerRenviTro?.isType(type) ?: false
    }

    override val isSiteSwitch: Boolean
        get() = innerRenviTro?.isSiteSwitch ?: false
    override val hasNavigationParentKeyword: Boolean
        get() = innerRenviTro?.hasNavigationParentKeyword ?: false
    override val isOutboundType: Boolean
        get() = innerRenviTro?.isOutboundType ?: false
    override val path: String?
        get() = innerRenviTro?.path
    override val isIntent: Boolean
        get() = innerRenviTro?.isIntent ?: false
    override val isHttp: Boolean
        get() = innerRenviTro?.isHttp ?: false
    override val internalUrl: String?
        get() = innerRenviTro?.internalUrl
    override val isExternal: Boolean
        get() = innerRenviTro?.isExternal ?: false
    override val internalUri: Uri?
        get() = innerRenviTro?.internalUri
    override val isPlainUrl: Boolean
        get() = innerRenviTro?.isPlainUrl ?: false

}
