/*
 * Drives a web content screen for one WebContentData site. Page data flows from the
 * ContentWebViewClient placed in siteState into pageInfo, which feeds pageSettings, the title and
 * an error-clearing step. Updated-content messages show a snackbar whose reload action calls
 * requestSite. requestSite builds a WebContentRequest and hands it to sendRequest, while
 * urlNavigator launches downloads in the given scope.
 */
package app.content.viewmodel

import android.webkit.WebChromeClient
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import app.renvitro.RenviTroCreator
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import app.auth.HttpRequestParams
import app.auth.PageRefreshOptions
import app.auth.UpdatedContentMessageRequest
import app.content.WebContentRequest
import app.javascript.JavascriptPostIntercept
import app.renvitro.RenviTroImpl
import app.menu.BaseMenuViewModel
import app.resources.ResourceProvider
import app.snackbar.SnackbarHandle
import app.snackbar.TransientMessageHelper
import app.utils.OnceValue
import app.utils.OnceValueFlow
import app.utils.nullIfBlank
import app.web.ContentWebViewClient
import app.web.WebContentData
import app.web.WebViewNavigation
import app.webbridge.JavaScriptCallbackHost
import app.webbridge.JavaScriptCallbackPayload
import content.pipeline.ContentRequestResult
import edu.sfsu.m.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import theme.SiteTheme

class WebViewViewModel(
    private val coroutineScope: CoroutineScope,
    @JvmField
    val site: WebContentData,
    siteTheme: Flow<SiteTheme>,
    cachedPageUpdates: Flow<PageRefreshOptions>,
    private val updatedContentMessageRequests: Flow<UpdatedContentMessageRequest>,
    private val resourceProvider: ResourceProvider,
    private val transientMessageHelper: TransientMessageHelper,
    private val sendRequest: (WebContentRequest) -> ContentRequestResult,
    private val makeDownloadRequest: suspend (String) -> Unit,
    private val makeActions: (WebViewViewModel) -> JavaScriptCallbackHost,
) : BaseMenuViewModel(R.layout.web_view_view_model) {
    @JvmField
    val siteState = MutableLiveData<ContentWebViewClient>()
    @JvmField
    val chromeClient = MutableLiveData<WebChromeClient>()
    @JvmField
    val theme = siteTheme.asLiveData()
    @JvmField
    val errorState = MutableLiveData<JavascriptPostIntercept>()
    @JvmField
    val actions = MutableLiveData<JavaScriptCallbackPayload>()
    /**
     * Switches to the page data of each new client placed in siteState and drops the previous
     * client's stream. It stays empty until siteState is first set.
     */
    val pageInfo = siteState.switchMap { it.pageDataState.asLiveData() }
    /**
     * With no page data, this falls back to WebViewNavigation.empty rather than null.
     */
    val pageSettings: LiveData<WebViewNavigation> = pageInfo.map { it?.webViewNavigation ?: WebViewNavigation.empty }
    val loading = MutableLiveData<Boolean>()
    @JvmField
    val loadingStatus: LiveData<Boolean> = loading

    /**
     * Only refresh options whose base URL equals this site's request URL pass; updates for other
     * sites are ignored.
     */
    val pageUpdates = cachedPageUpdates.filter { it.pageRefreshData.baseUrl == site.requestUrl }

    /**
     * Live data to indicate which data has been changed and needs refreshing
     */
    @JvmField
    val pageUpdateLiveData : LiveData<OnceValue<PageRefreshOptions>> = OnceValueFlow(pageUpdates).asLiveData()

    /**
     * Carries the page options title from each matching refresh, with a missing title turned into
     * an empty string.
     */
    val contentUrl: LiveData<OnceValue<String>> = OnceValueFlow(pageUpdates.map { it.pageOptions.title ?: "" }).asLiveData()
    /**
     * Whichever source emits last wins. Page data sets the title, or an empty string when there is
     * none. A refresh sets it only when take() yields a value.
     */
    val title: MediatorLiveData<String> = MediatorLiveData<String>().apply {
        addSource(pageInfo) {
            value = it?.title ?: ""
        }
        addSource(contentUrl) {
            it.take()?.let { value = it }
        }
    }

    private var transientMessage: SnackbarHandle? = null

    val messageFlow = MutableSharedFlow<Any?>()
    @JvmField
    val messageLiveData = OnceValueFlow(messageFlow).asLiveData()

    @JvmField
    val enabled = MutableLiveData(true)

    init {
        // Each page-data value, null included, runs a ClearErrorCoroutine built from it and this
        // model on the main dispatcher.
        coroutineScope.launch {
            pageInfo.asFlow().collect {
                withContext(Dispatchers.Main) {
                    ClearErrorCoroutine(it, this@WebViewViewModel)()
                }
            }
        }

        coroutineScope.launch {
            updatedContentMessageRequests.collect {
                val action = TransientMessageHelper.Action(
                    resourceProvider.getString(R.string.reload)
                ) {
                    requestSite()
                }

                val messageConfig = TransientMessageHelper.Config(
                    resourceProvider.getString(R.string.updateScreen),
                    length = TransientMessageHelper.Length.Long,
                    action = action
                )

                // Storing the handle lets requestSite dismiss the prompt; a newer message replaces
                // the stored handle.
                transientMessage = transientMessageHelper.show(messageConfig)
            }
        }
    }

    @JvmField
    var pendingLoads: Int = 0

    /**
     * Loading is flagged and the prompt dismissed first, so both happen even if the method then
     * throws or returns early.
     */
    fun requestSite() {
        loading.value = true
        transientMessage?.dismiss()

        // Prefers the URL of the page currently shown; with no page data, or a null or blank URL,
        // the site's request URL is used.
        val pageUrl = (pageInfo.value?.url).nullIfBlank() ?: site.requestUrl

        // The URL factories have to be set up before any URL can be created
        if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
            throw Exception("RenviTroCreator.init() must be called before calling create()")
        }

        // The same URL goes into the RenviTroImpl and the HTTP params. makeActions(this) builds a
        // new bridge for every request. With no URL at all, the method returns without calling
        // sendRequest.
        val contentRequest = pageUrl?.let { url ->
            RenviTroImpl(
                url, RenviTroCreator.getAppUrl!!, RenviTroCreator.getBaseUrl!!,
                RenviTroCreator.getApplicationId
                    ?: throw UninitializedPropertyAccessException("lateinit property getApplicationId has not been initialized")
            ).let { renviTro ->
                HttpRequestParams(requestUrl = url)
                    .let { params ->
                        WebContentRequest(renviTro, params, javaScriptWebBridge = makeActions(this))
                    }
            } } ?: return

        sendRequest(contentRequest)
    }

    /** The download request that RequestDownloadCoroutine makes for urlNavigator. */
    internal val downloadRequester: suspend (String) -> Unit get() = makeDownloadRequest

    /**
     * The download runs in the model's coroutine scope, so the caller neither waits for it nor
     * sees its result.
     */
    @JvmField
    val urlNavigator: (String) -> (Unit) = { url: String ->
        coroutineScope.launch {
            makeDownloadRequest(url)
        }
    }

    /**
     * Equality and the hash depend only on site, so two models for the same site compare equal
     * whatever their page or loading state.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as WebViewViewModel

        if (site != other.site) return false
        return true
    }

    override fun hashCode(): Int {
        return site.hashCode()
    }
}
