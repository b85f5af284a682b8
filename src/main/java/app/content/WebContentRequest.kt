/*
 * Describes a request to load a web page: its RenviTro address, HTTP parameters, stack event,
 * optional JavaScript bridge, the request it came from and who started it. The companion's create
 * builds one from a URL string once RenviTroCreator has been set up, and the class exposes
 * navigator and parameters to ContentConfigHolder code. Equality and hashing are written out by
 * hand over five properties, replacing what the data class would generate, while copy and the
 * component functions stay generated.
 */
package app.content

import app.renvitro.RenviTroCreator
import app.auth.HttpRequestParams
import app.renvitro.RenviTroImpl
import app.renvitro.MutableRenviTro
import app.webbridge.JavaScriptCallbackHost

/**
 * initialRenviTro defaults to the very renviTro passed in, so it differs only when a caller
 * supplies another value.
 */
data class WebContentRequest(
    val renviTro: MutableRenviTro,
    val requestParams: HttpRequestParams,
    val contentStackManipulation: ContentEvent = ContentEvent.LoadedEvent,
    val javaScriptWebBridge: JavaScriptCallbackHost? = null,
    val referringContentRequest: ContentConfigHolder? = null,
    val requestInitiator: Int = 3,
    val initialRenviTro: MutableRenviTro = renviTro,
) : ContentConfigHolder(renviTro, contentStackManipulation) {

    /**
     * A request for a link the app opens itself: loaded in place, from the given bridge and
     * referring request, by the given initiator.
     */
    constructor(
        renviTro: MutableRenviTro,
        requestParams: HttpRequestParams,
        javaScriptWebBridge: JavaScriptCallbackHost?,
        referringContentRequest: ContentConfigHolder?,
        requestInitiator: Int,
    ) : this(renviTro, requestParams, ContentEvent.LoadedEvent, javaScriptWebBridge, referringContentRequest, requestInitiator)

    /** The request's HTTP parameters, under the name the composition root reads. */
    val urlRequest: HttpRequestParams get() = requestParams

    override val navigator: ContentEvent get() = contentStackManipulation
    override val parameters: MutableRenviTro get() = renviTro

    // requestInitiator and initialRenviTro are left out of equality and hashing
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        // Safe after the javaClass check, which rules out null and subclasses.
        other as WebContentRequest
        if (renviTro != other.renviTro) return false
        if (requestParams != other.requestParams) return false
        if (contentStackManipulation != other.contentStackManipulation) return false
        if (javaScriptWebBridge != other.javaScriptWebBridge) return false
        if (referringContentRequest != other.referringContentRequest) return false
        return true
    }

    /**
     * Hashes the same five properties that equals compares, with the usual multiply-by-31 step, so
     * equal requests give equal hashes; a null bridge or referrer contributes 0.
     */
    override fun hashCode(): Int {
        var result = renviTro.hashCode()
        result = 31 * result + requestParams.hashCode()
        result = 31 * result + contentStackManipulation.hashCode()
        result = 31 * result + (javaScriptWebBridge?.hashCode() ?: 0)
        result = 31 * result + (referringContentRequest?.hashCode() ?: 0)
        return result
    }

    /**
     * The initiator is shown by name through RequestInitiatorNames rather than as its raw number.
     */
    override fun toString(): String =
        "WebContentRequest(renviTro=$renviTro, requestParams=$requestParams, " +
            "contentStackManipulation=$contentStackManipulation, javaScriptWebBridge=$javaScriptWebBridge, " +
            "referringContentRequest=$referringContentRequest, " +
            "requestInitiator=${RequestInitiatorNames.nameOf(requestInitiator)}, initialRenviTro=$initialRenviTro)"

    companion object Factory {
        /** The factory itself, under the name its Kotlin callers use. */
        val FACTORY get() = this

        fun create(url: String): WebContentRequest? {
            val getAppUrl = RenviTroCreator.getAppUrl
            // Both URLs must already be set by RenviTroCreator.init(); otherwise create throws
            // instead of returning null.
            if (getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                throw Exception("RenviTroCreator.init() must be called before calling create()")
            }
            val renviTro = RenviTroImpl(url, getAppUrl, RenviTroCreator.getBaseUrl!!, RenviTroCreator.getApplicationId!!)
            // Returns null, without building a request, when the address has no external URL.
            return WebContentRequest(
                renviTro,
                HttpRequestParams(renviTro.externalUrl ?: return null),
            )
        }
    }
}
