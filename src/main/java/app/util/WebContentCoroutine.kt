package app.util

import app.flow.FlowUtils
import app.web.WebContentData
import page.PageOptions.fromHeaders as pageOptionsOf
import okhttp3.Response

class WebContentCoroutine(val scope: Response) {
    operator fun invoke(): WebContentData {
        // A null authority path counts as not an image, so it is treated as text.
        val isImage = FlowUtils.getAuthorityPath(scope)?.startsWith("image") ?: false
        val defaultCharset = Charsets.UTF_8.name()
        var detectedContentType = "text/html"
        val detectedCharset: String
        if (isImage) {
            detectedCharset = defaultCharset
        } else {
            detectedContentType = FlowUtils.getAuthorityPath(scope) ?: "text/html"
            // Falls back to UTF-8 when there is no body, no content type or no charset parameter.
            detectedCharset = scope.body?.contentType()?.charset(null)?.name() ?: defaultCharset
        }
        val body = scope.body
        // Images are wrapped in a minimal HTML page instead of reading the body
        val content: String? = if (body == null) {
            // A missing body gives null content even when the path marks an image.
            null
        } else if (isImage) {
            """<img src="${scope.request.url.toString()}" />"""
        } else {
            body.string()
        }
        return WebContentData(requestUrl = scope.request.url.toString(),
            mimeType = detectedContentType,
            encoding = detectedCharset,
            data = content,
            // OkHttp gives the header names in lower case; the page options look them up by their written case.
            pageOptions = pageOptionsOf(java.util.TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER).apply { putAll(scope.headers.toMultimap()) }))

    }
}
