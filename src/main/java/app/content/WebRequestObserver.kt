/*
 * Records an intercepted web request in public fields that callers read after the callbacks: the
 * resolved URL in external form, whether a GET was seen, and the details of a POST.
 */
package app.content

import app.renvitro.RenviTroCreator
import app.renvitro.RenviTroImpl
import app.util.parseJson
import app.javascript.JavascriptPostIntercept
import app.utils.nullIfBlank

class WebRequestObserver : JavascriptPostIntercept.Listener {
    var resolvedUrl: String? = null
    var isGetRequest: Boolean = false
    var postRequest: PostRequestInfo? = null
    var navigationParent: String? = null
    var isDirty: Boolean = false

    override fun onUrlResolved(resolvedUrl: String) {
        // A blank URL leaves resolvedUrl null, and missing setup throws.
        this.resolvedUrl = resolvedUrl.nullIfBlank()?.let { url ->
            if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                throw Exception("RenviTroCreator.init() must be called before calling create()")
            }
            // resolvedUrl can still end up null when the address yields no external URL.
            RenviTroImpl(
                url, RenviTroCreator.getAppUrl!!, RenviTroCreator.getBaseUrl!!, RenviTroCreator.getApplicationId!!
            ).externalUrl
        }
    }

    override fun onError(error: JavascriptPostIntercept.InterceptError) {}

    override fun onRequest(requestInfo: JavascriptPostIntercept.RequestInfo) {
        // Methods other than GET and POST leave every field as it was.
        when (requestInfo.method) {
            "GET" -> isGetRequest = true
            "POST" -> {
                val url = requestInfo.url
                val json = requestInfo.body
                // A POST lacking a URL or body keeps any earlier postRequest; without a content
                // type, form encoding is assumed.
                if (url != null && json != null) {
                    postRequest = PostRequestInfo(url, json, requestInfo.contentType ?: "application/x-www-form-urlencoded", requestInfo.containsFile)
                }
                // Overwritten on every POST, becoming null when the body is null or any lookup
                // step gives null.
                navigationParent = json?.parseJson()?.get("_renvitro_navigationparent")?.textValue()
            }
        }
    }

    data class PostRequestInfo(val url: String, val json: String, val contentType: String, val isContainsFile: Boolean)
}
