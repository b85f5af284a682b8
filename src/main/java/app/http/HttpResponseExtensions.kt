@file:JvmName("HttpResponseExtensions")

package app.http

import app.network.HttpResponse
import okhttp3.HttpUrl

/** The media type of the body without its parameters, such as "text/html", or null when none is given. */
fun HttpResponse.getMimeType(): String? = response.body?.contentType()?.let { "${it.type}/${it.subtype}" }

/** True when redirects were followed to reach this response (PageCacheInterceptor keeps the one before). */
fun HttpResponse.hasRedirect(): Boolean = response.priorResponse != null

/** The URL as text. */
val HttpUrl.raw: String get() = toString()
