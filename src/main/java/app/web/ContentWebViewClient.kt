/*
 * Connects a WebView to the app's content pipeline: it hands link navigations and staged POST
 * submissions to a request handler and publishes the current page's URL, title and navigation
 * handle as a state flow. POSTs rely on a staged post request and navigation parent held on the
 * shared WebRequestObserver; shouldInterceptRequest matches a POST against that staged URL, turns
 * it into a WebContentRequest through PostBodyBuilder, and answers with an empty page. Page data
 * is reset when a page starts and filled in on commit and on finish. RenviTroCreator must have its
 * app URL, base URL and application id set before a page finishes or a URL is overridden, or those
 * callbacks throw.
 */
package app.web

import timber.log.Timber

import app.logging.Log2

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.renvitro.RenviTroCreator
import app.auth.HttpRequestParams
import app.content.WebContentRequest
import app.content.WebRequestObserver
import app.javascript.JavascriptPostIntercept
import app.renvitro.RenviTroImpl
import app.webbridge.JavaScriptCallbackHost
import content.pipeline.ContentRequestResult
import kotlinx.coroutines.flow.MutableStateFlow
import java.io.ByteArrayInputStream
import java.util.Locale

class ContentWebViewClient(
    private val javaScriptPostInterceptHelper: WebRequestObserver,
    private val clientProvider: () -> JavaScriptCallbackHost,
    private val requestHandler: (WebContentRequest) -> ContentRequestResult,
    private val pageUrlCallback: (String) -> Unit
) : WebViewClient() {
    /**
     * Null means no page data yet; it is reset to null on every page start and replaced with a new
     * PageData on commit and finish.
     */
    private val pageDataStateFlow = MutableStateFlow<PageData?>(null)
    /**
     * Observers collect this; it is the same flow instance that the WebView callbacks write.
     */
    val pageDataState = pageDataStateFlow

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // Clears the previous page's data so observers do not see a stale URL or title while the
        // new page loads.
        pageDataStateFlow.value = null
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // Only logs; super keeps the default WebView handling.
        Timber.e("onReceivedError(), request: ${request?.method} ${request?.url}, error: ${error?.errorCode} / ${error?.description}")

        super.onReceivedError(view, request, error)
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        Timber.e("onReceivedHttpError(), request: ${request?.method} ${request?.url}, errorResponse: ${errorResponse?.statusCode} / ${errorResponse?.reasonPhrase}")

        super.onReceivedHttpError(view, request, errorResponse)
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        Log2.error("onReceivedSslError(), error: $error")

        // The default WebViewClient implementation cancels the load, so an SSL failure is logged
        // and the page still does not proceed.
        super.onReceivedSslError(view, handler, error)
    }

    override fun onPageCommitVisible(view: WebView, url: String) {
        // Gives observers the URL and title as soon as the new page is visible, before
        // onPageFinished runs.
        updatePageData(view, url)
    }

    override fun onPageFinished(view: WebView, url: String) {
        // Throws unless RenviTroCreator.getAppUrl and getBaseUrl are set. A null getApplicationId
        // surfaces below as UninitializedPropertyAccessException instead.
        if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
            throw Exception("RenviTroCreator.init() must be called before calling create()")
        }
        // RenviTroImpl classifies the finished URL; only pages that are not external get the POST
        // interception script.
        val isExternal = RenviTroImpl(
            originalUrl = url,
            getAppUrl = RenviTroCreator.getAppUrl ?: throw UninitializedPropertyAccessException("lateinit property getAppUrl has not been initialized"),
            getBaseUrl = RenviTroCreator.getBaseUrl ?: throw UninitializedPropertyAccessException("lateinit property getBaseUrl has not been initialized"),
            getApplicationId = RenviTroCreator.getApplicationId ?: throw UninitializedPropertyAccessException("lateinit property getApplicationId has not been initialized")
        ).isExternal

        if (!isExternal) {
            // The script is evaluated with no result callback, and it is injected again after
            // every finished internal page.
            view.evaluateJavascript(JavascriptPostIntercept.interceptHeader, null)
        }

        // Get the current URL and title from the WebView
        view.evaluateJavascript("window.location.href") { locationString ->
            updatePageData(view, locationString.removeSurrounding("\""))
        }

        // Staged state belongs to the page that just finished, so it is dropped here to keep it
        // from matching a POST on the next page.
        javaScriptPostInterceptHelper.navigationParent = null // get rid of first movement if any
        javaScriptPostInterceptHelper.postRequest = null // get rid of post request if staged
    }

    /**
     * WebView calls this off the UI thread for every resource. Only a POST whose URL equals the
     * staged post request's URL is taken over; every other request falls through to the default
     * handling.
     */
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        // Handle post navigations
        if (request.method?.uppercase(Locale.ENGLISH) == "POST") {
            val parent = javaScriptPostInterceptHelper.navigationParent
            // The parent is reported for every POST while one is staged, even when the POST does
            // not match the staged URL.
            parent?.let { pageUrlCallback(parent) }

            val postData = javaScriptPostInterceptHelper.postRequest
            // The URL comparison is exact string equality, so any difference in encoding or a
            // trailing slash means no match.
            if (postData != null && request.url.toString() == postData.url) {
                // Staged data is cleared before the request is built, so a failed build is not
                // retried on a later POST.
                javaScriptPostInterceptHelper.navigationParent = null // get rid of first movement if staged
                javaScriptPostInterceptHelper.postRequest = null // get rid of post request if staged

                val contentRequest = try {
                    if (postData.isContainsFile) {
                        // Submissions containing files are not converted, so the WebView sends
                        // them itself.
                        null
                    } else {
                        PostBodyBuilder.createPostRequest(
                            PostBodyBuilder.PostData(
                                url = postData.url,
                                contentType = postData.contentType,
                                json = postData.json,
                                headers = request.requestHeaders
                            )
                        )
                    }
                } catch (e: Throwable) {
                    Log2.warn(e, "Unable to create ContentRequest for POST")
                    null
                }

                // A null request, whether from a file upload or a build error, falls through to
                // the default handling below.
                if (contentRequest != null) {
                    if (parent != null && parent.isNotBlank()) {
                        contentRequest.renviTro.setNavigationParent(parent)
                    }

                    requestHandler.invoke(contentRequest)

                    // The empty text/html response stands in for the server reply, so the WebView
                    // does not send the POST a second time.
                    return WebResourceResponse(
                        "text/html",
                        "utf-8",
                        ByteArrayInputStream(byteArrayOf())
                    )
                }
            }
        }

        // The default returns null, which lets the WebView load the resource itself.
        return super.shouldInterceptRequest(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // Indicates if the given request is loaded by the WebView.
        // If this method returns false, then WebView loads the URL normally.
        // If it returns true, then the URL request is intercepted and handed to the request handler.

        if (view.url == request.url?.toString()) return false

        // Only URLs for which RenviTroImpl yields an externalUrl become requests. All others return
        // false and load normally.
        val contentRequest = request.url.toString().let { sourceUrlString ->
            if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                throw Exception("RenviTroCreator.init() must be called before calling create()")
            }
            // The arguments are positional and follow the same order as the named ones in
            // onPageFinished: URL, app URL, base URL, application id.
            val renviTro = RenviTroImpl(
                sourceUrlString,
                RenviTroCreator.getAppUrl ?: throw UninitializedPropertyAccessException("lateinit property getAppUrl has not been initialized"),
                RenviTroCreator.getBaseUrl ?: throw UninitializedPropertyAccessException("lateinit property getBaseUrl has not been initialized"),
                RenviTroCreator.getApplicationId ?: throw UninitializedPropertyAccessException("lateinit property getApplicationId has not been initialized")
            )
            renviTro.externalUrl?.let { externalUrl ->
                WebContentRequest(
                    renviTro = renviTro,
                    requestParams = HttpRequestParams(
                        requestUrl = externalUrl,
                        method = request.method,
                        headers = request.requestHeaders
                    ),
                    javaScriptWebBridge = clientProvider()
                )
            }
        }
        // The handler runs synchronously inside this callback, and its result decides the Boolean
        // returned to the WebView.
        contentRequest?.let { rendered ->
            val consumed = requestHandler(rendered) !is ContentRequestResult.Consumed
            Log2.info("Rendering URL in WebView: ${request.url}")
            return consumed
        }

        return false
    }

    private fun updatePageData(view: WebView, url: String) {
        var pageUrl: String? = null
        try {
            val uri = Uri.parse(url)
            if (uri.isAbsolute && uri.isHierarchical) {
                pageUrl = uri.toString()
            }
        } catch (ignore: Throwable) { }

        // Titles that are empty, contain "error" in any case, or start with "http", "about:blank"
        // or "data:text" are replaced with "". For example, "Page Error" becomes "".
        val pageTitle = view.title?.takeUnless { title ->
            title.isEmpty() ||
                title.lowercase(Locale.ENGLISH).contains("error") ||
                title.startsWith("http") ||
                title.startsWith("about:blank") ||
                title.startsWith("data:text")
        } ?: ""

        // Each update builds a new PageData with a new WebViewNavigator, so observers always get a
        // fresh value.
        pageDataStateFlow.value = PageData(
            pageUrl,
            pageTitle,
            WebViewNavigator(view)
        )
    }
}
