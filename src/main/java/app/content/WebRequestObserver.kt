package app.content

import androidx.lifecycle.h_2
import app.renvitro.DefaultRenviTro
import app.util.getTextOrNull
import app.util.parseJson
import wa.a_2

internal class WebRequestObserver : a_2.c_2 {
    var resolvedUrl: String? = null
    var isGetRequest: Boolean = false
    var postRequest: PostRequestInfo? = null
    var navigationParent: String? = null
    var isDirty: Boolean = false

    override fun a(resolvedUrl: String) {
        // A null result here leaves resolvedUrl null, and missing setup throws.
        this.resolvedUrl = (androidx.activity.l_2.g(resolvedUrl) as String?)?.let { url ->
            if (h_2.Z == null || h_2.a0 == null) {
                throw Exception("RenviTroCreator.init() must be called before calling create()")
            }
            DefaultRenviTro(url, h_2.Z, h_2.a0, h_2.b0).externalUrl
        }
    }

    override fun b(error: a_2.a_3) {}

    override fun c(requestInfo: a_2.b_2) {
        // Methods other than GET and POST change nothing.
        when (requestInfo.c) {
            "GET" -> isGetRequest = true
            "POST" -> {
                val url = requestInfo.a
                val json = requestInfo.b
                if (url != null && json != null) {
                    // Content type falls back to form encoding when the request gives none.
                    postRequest = PostRequestInfo(url, json, requestInfo.d ?: "application/x-www-form-urlencoded", requestInfo.e)
                }
                // Read even when the url is missing, so navigationParent can be set without
                // postRequest.
                navigationParent = json?.parseJson()?.getTextOrNull("_renvitro_navigationparent")
            }
        }
    }

    data class PostRequestInfo(val url: String, val json: String, val contentType: String, val isContainsFile: Boolean)
}
