/*
 * Builds a Picasso image loader whose downloads run through one OkHttp client with a 16 MiB disk
 * cache, a cookie jar and fixed timeouts. createRequestClient builds that client, stores it in the
 * static httpClient field and installs HeaderInterceptor as the downloader. Each load then copies
 * the request, adds the app headers and executes it synchronously on that shared client.
 * createRequestClient has to run before any load, because load reads the field and the field
 * starts out null.
 */
package app.auth;

import android.content.Context;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import cookies.CookieJarAdapter;
import tordelor.site.TordelorSite;
import welbemex.tordelor.application.TordelorApplication;
import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import app.audit.AppSettings;
import app.device.DeviceIdentity;

public final class HttpClientFactory {

    /**
     * Replaced on every createRequestClient call, so every downloader, including those of earlier
     * Picasso instances, uses the most recently built client.
     */
    public static OkHttpClient httpClient;

    //Returns an image loading client whose downloads carry the Tordelor request headers
    public final Picasso createRequestClient() {
        Picasso.Builder picassoBuilder = new Picasso.Builder(TordelorApplication.instance);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        Context context = TordelorApplication.instance;

        // reuse the shared cache unless it is missing or closed
        if (HttpRequestFactory.cache == null || HttpRequestFactory.cache.isClosed()) {
            // 16777216 bytes is 16 MiB, kept in the app's cache directory; the cache lives in
            // HttpRequestFactory.cache rather than being owned here.
            HttpRequestFactory.cache = new Cache(context.getCacheDir(), 16777216L);
        }

        clientBuilder.cache(HttpRequestFactory.cache);
        clientBuilder.cookieJar(CookieJarAdapter.INSTANCE);
        clientBuilder.connectTimeout(45L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(15L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.followRedirects(true);
        httpClient = clientBuilder.build();

        HeaderInterceptor httpClientInterceptor = new HeaderInterceptor();
        return picassoBuilder.downloader(httpClientInterceptor).build();
    }

    //Here we add user agent and base url request headers for all requests
    public final class HeaderInterceptor implements Downloader {

        @Override
        public final Response load(Request request) throws IOException {
            // newBuilder copies the incoming request, and header() replaces any earlier value of
            // the same name, so setting a header again still leaves one value.
            Request.Builder request65 = request.newBuilder();

            //add custom headers
            if (TordelorSite.baseUrl != null) {
                request65.header("X-Tordelor-BaseURL", TordelorSite.baseUrl);
            }

            if (DeviceIdentity.deviceId != null) {
                request65.header("X-Tordelor-Device", DeviceIdentity.deviceId);
            }

            if (TordelorSite.baseUrl != null) {
                request65.header("X-Tordelor-BaseURL", TordelorSite.baseUrl);
                if (DeviceIdentity.deviceId != null) {
                    request65.header("X-Tordelor-Device", DeviceIdentity.deviceId);
                }
            }

            request65.header("User-Agent", AppSettings.getUserAgent());
            request65.header("X-Tordelor-Navigation-Version", "3");
            request65.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");

            return HttpClientFactory.httpClient.newCall(request65.build()).execute();
        }

        @Override
        public final void shutdown() {
            // the shared http client stays open
        }
    }
}
