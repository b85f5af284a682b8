/*
 * Serves pages from the HTTP cache and refreshes them in the background, inside the OkHttp
 * interceptor chain. intercept retries a 504 cache miss on the network when online and follows
 * Location redirects itself, returning synthetic code 603 for login, site and app targets and 600
 * or 601 for failures. When a successful response came only from the cache, it enqueues a forced
 * network copy tagged backgroundRequest. responseCallback turns the fresh body into a content
 * update or an updated-content message for listener. Request tags are HashMaps of string flags
 * read through hasFlag.
 */
package app.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.net.UnknownServiceException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import welbemex.tordelor.application.TordelorApplication;

import app.activity.ConnectivityActivity;
import app.renvitro.MutableRenviTro;
import app.renvitro.RenviTro;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.utils.LoginUrlHelper;
import error.ApiError;
import error.NativeError;
import logging.Log2;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import page.PageOptions;
import state.LoadFlags;

public final class PageCacheInterceptor implements Interceptor {
    /**
     * Receives background refresh results; while it is null, refreshed content is still read but
     * handed to nobody.
     */
    public RefreshHeaderCallbacks listener;
    /**
     * Called with the response headers as a multimap after page options are cached from a
     * successful network response.
     */
    public Function1<? super Map<String, List<String>>, Unit> onHeadersReceived;
    /**
     * Called with the Location target when a redirect carries a login action.
     */
    public Function1<? super MutableRenviTro, Unit> onUrlChanged;
    /**
     * Called with the target when a redirect points at a site or app URL, just before intercept
     * answers with code 603.
     */
    public Function1<? super MutableRenviTro, Unit> onSiteRedirect;

    public PageCacheInterceptor() {
        // Until the app hands in its own, header, URL-change and site-redirect reports go nowhere.
        onHeadersReceived = headers -> Unit.INSTANCE;
        onUrlChanged = url -> Unit.INSTANCE;
        onSiteRedirect = url -> Unit.INSTANCE;
    }

    //backgound request callback
    public final Callback responseCallback = new Callback() {
        @Override
        public final void onResponse(Call httpCall, Response response) {
            // A 504 is closed and dropped here, just as in intercept.
            if (skipEmptyResponse(response)) {
                return;
            }
            RefreshHeaderCallbacks callbacks;
            if (!response.isSuccessful()){
                Log2.info("Force network response: " + response.request().url() + " | " + response.message() + " code: " + response.code());
                response.close();
                return;
            }
            // Only responses tagged backgroundRequest become updates; those also tagged
            // redirectRequest, which intercept sets when it followed a redirect, are skipped.
            if (hasFlag(response.request(), "backgroundRequest")){
                Log2.debug("onResponse | Background request: true");
                if (!hasFlag(response.request(), "redirectRequest")) {
                    String body = null;
                    String encoding = null;
                    String contentType = null;
                    RefreshHeaderOptions pageDetails = null;
                    List<String> cache = null;
                    // A response that involved the cache at all is skipped, so only a body fetched
                    // from the network becomes an update.
                    if (response.networkResponse() != null && response.cacheResponse() == null) {
                        PageOptions pageOptions = PageOptions.fromHeaders(response.headers().toMultimap());
                        String autoRefreshStale = response.header("X-Tordelor-Page-AutoRefreshStale");
                        if (response.body() != null) {
                            MediaType contentType2 = response.body().contentType();
                            if (contentType2 != null && !TextUtils.isEmpty(contentType2.toString())) {
                                // Splits at the first semicolon only: "text/html; charset=utf-8"
                                // gives contentType "text/html" and encoding "charset=utf-8",
                                // prefix included. With no parameters, images get ISO-8859-1 and
                                // everything else gets utf-8.
                                String[] stringArrayContentType = contentType2.toString().split(";", 2);
                                if (stringArrayContentType.length == 0) {
                                    contentType = "text/html";
                                    encoding = "utf-8";
                                } else {
                                    if (TextUtils.isEmpty(stringArrayContentType[0])) {
                                        contentType = "text/html";
                                    } else {
                                        contentType = stringArrayContentType[0].trim();
                                    }

                                    if (stringArrayContentType.length > 1) {
                                        encoding = TextUtils.isEmpty(stringArrayContentType[1]) ? "utf-8" : stringArrayContentType[1].trim();
                                    } else {
                                        if (contentType != null && contentType.startsWith("image")) {
                                            encoding = StandardCharsets.ISO_8859_1.name();
                                        } else {
                                            encoding = "utf-8";
                                        }
                                    }
                                }
                            } else {
                                contentType = "text/html";
                                encoding = "utf-8";
                            }

                            String url = response.request().url().toString();

                            try {
                                if (contentType != null && contentType.startsWith("image")) {
                                    // ISO-8859-1 maps each byte to one char, so the getBytes call
                                    // below with the same charset restores the exact image bytes.
                                    body = new String(response.body().bytes(), StandardCharsets.ISO_8859_1);
                                } else {
                                    // PDF and audio bodies are never read, so body stays null in
                                    // the list and the update carries empty content.
                                    if (!contentType.equals("application/pdf") && !contentType.equals("image/*") && !contentType.contains("audio/")) {
                                        body = response.body().string();
                                    }
                                }
                                // Fixed order: url, body, content type, encoding; the listener
                                // code below reads these back by index 0 to 3.
                                cache = Arrays.asList(url, body, contentType, encoding);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log2.error("i/o exception in fragment: " + e.getMessage());
                                Parcelable.Creator<ApiError> creator = NativeError.CREATOR;
                                Log2.warn("have a Tordelor Error");
                                // An empty list makes the check below skip the listener.
                                cache = Collections.emptyList();
                            }
                            pageDetails = new RefreshHeaderOptions(pageOptions, autoRefreshStale, cache);
                        } else {
                            List<String> pageDetailsListEmpty = Collections.emptyList();
                            pageDetails = new RefreshHeaderOptions(pageOptions, autoRefreshStale, pageDetailsListEmpty);
                        }

                        // The listener gets nothing when the data list is empty or no listener is
                        // set.
                        if (pageDetails != null && !pageDetails.getResponseData().isEmpty() && (callbacks = listener) != null) {
                            String id = pageDetails.getRefreshHeader();
                            List<String> pageDetailsList = pageDetails.getResponseData();
                            PageOptions pageOptions2 = pageDetails.getPageOptions();
                            String url = pageDetailsList.get(0);
                            String contentType3 = CollectionsKt.getOrNull(pageDetailsList, 2);
                            String contentTypeResult = contentType3 == null ? "" : contentType3;
                            boolean isImage = StringsKt.startsWith(contentTypeResult, "image", false);

                            String encodingResult = CollectionsKt.getOrNull(pageDetailsList, 3);
                            encodingResult = encodingResult == null ? "" : encodingResult;

                            String contentResult;
                            if (isImage) {
                                String base64 = null;
                                Charset charset = null;

                                try {
                                    charset = Charset.forName(encodingResult);
                                } catch (Exception e) {
                                    // unknown encoding, no image content
                                }

                                if (charset != null) {
                                    byte[] bytes = pageDetailsList.get(1).getBytes(charset);
                                    base64 = Base64.encodeToString(bytes, 0);
                                }

                                base64 = base64 == null ? "" : base64;
                                // An image becomes an HTML img tag with a base64 data URI labelled
                                // image/jpeg, whatever the actual subtype; an unknown charset
                                // gives an empty data URI.
                                contentResult = "<img src=\"data:image/jpeg;base64," + base64 + "\" />";
                            } else {//otherwise load as html
                                contentResult = CollectionsKt.getOrNull(pageDetailsList, 1);
                                contentResult = contentResult == null ? "" : contentResult;
                            }

                            // The image is now ASCII HTML text, so it is reported as UTF-8 instead
                            // of the byte charset.
                            encodingResult = isImage ? StandardCharsets.UTF_8.name() : encodingResult;

                            PageRefreshData pageRefreshData = new PageRefreshData(url, contentResult, contentTypeResult, encodingResult);
                            // Shows the updated-content message only when the page options ask for
                            // it and the refresh header equals "0"; every other case replaces the
                            // content in place with the page title and refreshed data.
                            boolean showMessage = pageOptions2.showUpdateMessage && id != null && id.equals("0");

                            if (showMessage) {
                                String baseUrl = pageRefreshData.baseUrl;
                                UpdatedContentMessageRequest messageRequest = new UpdatedContentMessageRequest(baseUrl);

                                callbacks.getShowUpdatedContentMessage().invoke(messageRequest);
                            } else {                             //load new content into view
                                String title = pageOptions2.pageTitle;
                                app.auth.PageOptions pageTitle = new app.auth.PageOptions(title);

                                PageRefreshOptions pageRefreshOptions = new PageRefreshOptions(pageTitle, pageRefreshData);
                                callbacks.getUpdateContent().invoke(pageRefreshOptions);
                            }

                        }
                    }
                }
            } else{
                Log2.debug("Not a background request: " + response.request().url());
            }

            // Cleared for every response that gets this far, background or not.
            if (LoadFlags.pageLoadPending) {
                LoadFlags.pageLoadPending = false;
            }

            response.close();
        }

        @Override
        public final void onFailure(Call httpCall, IOException e) {
            // check if connected to internet:
            if (!TordelorApplication.isNetworkConnected(TordelorApplication.instance)) {
                Activity activity = TordelorApplication.instance.currentActivity;
                if (activity instanceof ConnectivityActivity) {
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(activity);
                    Intent intent = new Intent("android.net.conn.CONNECTIVITY_CHANGE");
                    broadcastManager.sendBroadcast(intent);
                    Log2.debug("No network, broadcast sent");
                }
            }
        }
    };

    /**
     * OkHttp answers a cache-only request it cannot satisfy with 504, so that code is treated as
     * an empty result. The response is closed here, and callers must not use it after a true
     * result.
     */
    public static boolean skipEmptyResponse(Response response) {
        if (response.code() == 504) {
            Log2.debug("skip empty response");
            response.close();
            return true;
        }
        return false;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        HashMap<String, String> backgroundRequestParams = new HashMap<>();

        Request originalRequest = chain.request();

        Request.Builder originalRequestBuilder = originalRequest.newBuilder();
        // The request goes on unchanged; requestedUrl keeps the first URL for logging and option
        // caching even after redirects.
        Request newRequest = originalRequestBuilder.build();
        String requestedUrl = newRequest.url().toString();

        Response response = chain.proceed(newRequest);
        int code = response.code();

        int redirectCount = 0;
        if (code == 504) {//GatewayTimeout
            // can't get from cache, retry with force network

            boolean connected = TordelorApplication.isNetworkConnected(TordelorApplication.instance);

            // When offline, a showing ConnectivityActivity gets a connectivity broadcast, and the
            // call fails with an IOException instead of returning the 504.
            if (!connected) {
                Log2.error("network problem, show error loading page");
                Activity activity = TordelorApplication.instance.currentActivity;
                if (activity instanceof ConnectivityActivity) {
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(activity);
                    Intent intent = new Intent("android.net.conn.CONNECTIVITY_CHANGE");
                    broadcastManager.sendBroadcast(intent);
                }

                response.close();
                throw new IOException("Network problem, show error loading page");
            }

            Request forceNetworkRequest = originalRequest.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build();
            // The cached 504 is closed before proceeding again so its resources are released.
            response.close();
            response = chain.proceed(forceNetworkRequest);
        }

        // Loops as long as each new response is a redirect; a 201 without Location, or an empty
        // target, leaves through the break below.
        while (isRedirect(response)) {//201 code - 'created' HttpCode (not a redirect), but it has Location header, like redirect
            String location = response.header("Location");
            String targetUrl = null;
            if (location != null && !location.isEmpty()) {
                HttpUrl resolvedUrl = response.request().url().resolve(location);
                targetUrl = resolvedUrl != null ? resolvedUrl.toString() : location;
                Log2.debug("Location: " + targetUrl);
            }

            if (targetUrl != null && !targetUrl.isEmpty()) {
                if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                    // sneakyThrow throws the checked Exception unchecked, so intercept needs no
                    // extra throws clause; RenviTroCreator must be initialised before any redirect
                    // is examined.
                    throw PageCacheInterceptor.<RuntimeException>sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
                }

                final RenviTroImpl renviTro65 = new RenviTroImpl(targetUrl, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);

                if (renviTro65.isPlainUrl()) {
                    if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                        throw PageCacheInterceptor.<RuntimeException>sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
                    }

                    RenviTroImpl ref65 = new RenviTroImpl(targetUrl, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);
                    // A login target reports the URL change. For the internal browser the redirect
                    // response is returned untouched; otherwise it is relabelled 603 for the
                    // caller to handle.
                    if (LoginUrlHelper.hasLoginAction(ref65)) {
                        onUrlChanged.invoke(renviTro65);
                        Log2.debug("Login api, interceptor redirect to login " + targetUrl);
                        if (LoginUrlHelper.isInternalBrowser(renviTro65)) {
                            return response;
                        }

                        Response.Builder loginResponseBuilder = response.newBuilder();
                        loginResponseBuilder.code(603);
                        return loginResponseBuilder.build();
                    }
                }

                String actualType = renviTro65.getType();
                // Targets of any type other than site or app are followed here; site and app
                // targets go to onSiteRedirect in the else branch.
                if (!"site".equals(actualType) && !"app".equals(actualType)) {
                    try {
                        //redirect to a new url:
                        backgroundRequestParams.put("redirectRequest", "true");

                        try {
                            response.close();
                        } catch (IllegalStateException e) {
                            Log2.warnException(e, "Error closing previous Response before following redirect");
                        }

                        Request.Builder request = originalRequest.newBuilder();
                        request.url(targetUrl);
                        request.cacheControl(CacheControl.FORCE_NETWORK);
                        if (originalRequest.tag() instanceof HashMap) {
                            HashMap<Object, Object> redirectTags = new HashMap<Object, Object>((HashMap<?, ?>) originalRequest.tag());
                            redirectTags.putAll(backgroundRequestParams);
                            request.tag(redirectTags);
                        }

                        //reset the request method to GET after a 301/302 on a POST
                        if ("POST".equals(response.request().method())) {
                            int redirectCode = response.code();
                            // 303, 307 and 308 keep the POST method and its body.
                            if (redirectCode == 301 || redirectCode == 302) {
                                request.method("GET", null);
                            }
                        }

                        //follow location header
                        Response redirectResponse = chain.proceed(request.build());
                        //save intermediate response
                        Response.Builder redirectResponseBuilder = redirectResponse.newBuilder();

                        Response.Builder previousResponseBuilder = response.newBuilder();
                        // OkHttp rejects a prior response that still has a body, so the body is
                        // removed before chaining; the loop then tests the new response.
                        previousResponseBuilder.body(null);
                        redirectResponseBuilder.priorResponse(previousResponseBuilder.build());
                        response = redirectResponseBuilder.build();
                    } catch (UnknownServiceException e) {
                        Log2.errorException(e, "Error trying to redirect to " + targetUrl);
                        throw e;
                    } catch (IllegalArgumentException e){
                        //return the not followed redirection response
                        Log2.errorException(e, "Error trying to redirect to " + targetUrl);
                        Response.Builder builder = response.newBuilder();
                        // 600 and 601 are synthetic codes outside HTTP's range that mark a
                        // redirect that could not be followed: 600 for an IllegalArgumentException
                        // such as a malformed target, and 601 for an I/O failure.
                        builder.code(600);
                        return builder.build();
                    } catch (IOException e) {
                        Log2.errorException(e, "Error trying to redirect to " + targetUrl);
                        Response.Builder builder = response.newBuilder();
                        builder.code(601);
                        return builder.build();
                    } catch (Exception e) {
                        // Any other failure stops following and leaves the loop with the current
                        // response.
                        Log2.debug("Unable to follow HTTP Location redirect: " + targetUrl + " | Error: " + e.toString());
                        break;
                    }

                    Log2.debug(redirectCount + " response code after redirect " + response.code() + " | URL: " + response.request().url());
                    // The count is checked before it is incremented, so the first followed
                    // redirect sees 0; the twelfth sees 11 and throws, which allows eleven.
                    if (redirectCount > 10) {
                        response.close();
                        throw new IOException("Hit max redirects");
                    }

                    ++redirectCount;
                } else {
                    onSiteRedirect.invoke(renviTro65);
                    Response.Builder builder = response.newBuilder();
                    builder.code(603);
                    return builder.build();
                }
            } else {
                Log2.debug("Empty location or invalid url");
                break;
            }
        }
        // A background refresh that reached the network: 304 means the cached copy still holds,
        // and 401 becomes UnauthorizedException; both are thrown as IOExceptions to the caller,
        // and other errors are returned as they are.
        if (response.networkResponse() != null && hasFlag(originalRequest, "backgroundRequest")) {
            if (!response.isSuccessful()) {
                if (response.code() == 304) {
                    response.close();
                    throw new IOException("Cache is up to date");
                }

                Log2.warn("Force network call is not successful for URL: " + response.request().url()
                        + " | Code: " + response.code() + ": " + response.message());

                if (response.code() == 401) {
                    response.close();
                    String message = requestedUrl + " responded with a 401 status code";
                    throw new UnauthorizedException(message);
                }

                return response;
            } else {
                Log2.debug("Performing background request: " + requestedUrl);
                // Page options are cached under the first requested URL before the headers are
                // reported.
                PageOptions.cacheOptions(response, requestedUrl);
                onHeadersReceived.invoke(response.headers().toMultimap());
                return response;
            }

        } else if (response.isSuccessful()) {
            String httpResponseValidator;
            RenviTroImpl renviTro66;

            // When the page was served only from the cache, a forced network copy is scheduled to
            // refresh it. If a redirect was followed above, the shared map also holds
            // redirectRequest, so responseCallback ignores that copy.
            if (response.cacheResponse() != null && response.networkResponse() == null) {
                OkHttpClient httpClient = HttpRequestFactory.client;

                httpResponseValidator = response.header("ETag");//If-None-Match ETag
                backgroundRequestParams.put("backgroundRequest", "true");

                Request.Builder backgroundRequestBuilder = originalRequest.newBuilder().cacheControl(CacheControl.FORCE_NETWORK);
                backgroundRequestBuilder.tag(backgroundRequestParams);

                // With an ETag the server can answer 304 Not Modified instead of resending the
                // page.
                if (!TextUtils.isEmpty(httpResponseValidator)) {
                    String eTag = response.header("ETag");
                    if (eTag != null) {
                        backgroundRequestBuilder.header("If-None-Match", eTag);
                    }
                }

                if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                    throw PageCacheInterceptor.<RuntimeException>sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
                }

                if (requestedUrl == null) {
                    renviTro66 = null;
                } else {
                    renviTro66 = new RenviTroImpl(requestedUrl, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);
                }

                // Refreshes everything except api URLs, and external URLs only when an ETag
                // exists. Otherwise the call is only created, never enqueued or executed, so no
                // refresh happens.
                if (renviTro66 != null && !renviTro66.isType("api")
                        && (!TextUtils.isEmpty(httpResponseValidator) || !renviTro66.isType("external"))) {
                    Call call = httpClient.newCall(backgroundRequestBuilder.build());
                    call.enqueue(responseCallback);
                } else {
                    httpClient.newCall(backgroundRequestBuilder.build());
                }
            } else {
                Log2.debug("Successful network response from URL: " + response.request().url());

                if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                    throw PageCacheInterceptor.<RuntimeException>sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
                }

                if (requestedUrl == null) {
                    renviTro66 = null;
                } else {
                    renviTro66 = new RenviTroImpl(requestedUrl, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);
                }

                if (renviTro66 != null) {
                    // Here options are cached under the request's external URL, unlike the
                    // background branch, which uses the raw requested URL.
                    PageOptions.cacheOptions(response, renviTro66.getExternalUrl());
                    onHeadersReceived.invoke(response.headers().toMultimap());
                }
            }
        } else {
            Log2.warn("Unsuccessful response from URL: " + response.request().url()
                    + " | Code: " + response.code() + ": " + response.message());
        }

        return response;
    }

    public final boolean hasFlag(Request request, String flag) {
        // Only HashMap tags are consulted. A value counts when its string form is "true", ignoring
        // case, so a missing key or any other tag type gives false.
        if (request.tag() instanceof HashMap) {
            HashMap tags = (HashMap) request.tag();
            if (tags != null) {
                Object value = tags.get(flag);
                if (value != null) {
                    return Boolean.parseBoolean(value.toString());
                }
            }
        }
        return false;
    }

    public final boolean isRedirect(Response response) {
        String headerLocation = response.header("Location");
        int code = response.code();
        // && binds tighter than ||, so 201 counts with or without Location, while 3xx needs a
        // non-empty Location; e.g. a 304 without Location is not a redirect.
        return code == 201 || code >= 300 && code < 400 && headerLocation != null && !headerLocation.isEmpty();
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Extends IOException so it travels through OkHttp's interceptor chain like any other I/O
     * failure.
     */
    public static final class UnauthorizedException extends IOException {
        public UnauthorizedException(String message) {
            super(message);
        }
    }
}
