package app.ui.bindings

import android.graphics.drawable.Drawable
import android.net.Uri
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders

/**
 * Builds a Glide request that loads [uri], sending the given [headers] with it.
 */
class UrlWithHeadersRequest(private val uri: Uri, private val headers: Map<String, String>?) :
    (RequestManager) -> RequestBuilder<Drawable> {
    override fun invoke(glide: RequestManager): RequestBuilder<Drawable> {
        val url: String = this.uri.toString()
        val builder = LazyHeaders.Builder()
        // With null headers the loop is skipped and the URL carries only the builder's defaults.
        // A given User-Agent replaces the default one; every other header is added to the values
        // for its key, not replacing them.
        if (headers != null) {
            for (entry in headers.entries) {
                builder.addHeader(entry.key, entry.value)
            }
        }
        val glideUrl = GlideUrl(url, builder.build())
        return glide.asDrawable().load(glideUrl)
    }
}
