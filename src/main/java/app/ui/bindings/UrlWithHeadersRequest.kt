package app.ui.bindings

import android.graphics.drawable.Drawable
import android.net.Uri
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager

/**
 * Builds a Glide request that loads [uri], sending the given [headers] with it.
 */
class UrlWithHeadersRequest(private val uri: Uri, private val headers: Map<String, String>?) :
    (RequestManager) -> RequestBuilder<Drawable> {
    override fun invoke(glide: RequestManager): RequestBuilder<Drawable> {
        val url: String = this.uri.toString()
        val builder = s2.i_2.a_2()
        // With null headers the loop is skipped and the URL carries only the builder's defaults.
        if (headers != null) {
            for (entry in headers.entries) {
                val key = entry.key
                val value = s2.i_2.b_2(entry.value)

                when {
                    // a given User-Agent replaces the default one instead of being added to it
                    builder.c && "User-Agent".equals(key, ignoreCase = true) -> {
                        builder.a()
                        builder.b(key).let {
                            it.clear()
                            it.add(value)
                        }
                        // Cleared after the first match, so a later User-Agent key that differs
                        // only in case is appended instead of replacing.
                        if (builder.c && "User-Agent".equals(key, ignoreCase = true)) {
                            builder.c = false
                        }
                    }

                    else -> {
                        // Every other header is added to the values for its key, not replacing
                        // them.
                        builder.a()
                        builder.b(key).add(value)
                    }
                }
            }
        }
        builder.a = true
        val glideUrl = s2.f_2(url, s2.i_2(builder.b))
        val requestBuilder = RequestBuilder(glide.h, glide, Drawable::class.java, glide.i)
        requestBuilder.M = glideUrl
        requestBuilder.O = true
        return requestBuilder
    }
}
