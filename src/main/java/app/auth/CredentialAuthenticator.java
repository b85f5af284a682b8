package app.auth;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import edu.sfsu.m.R;

import androidx.appcompat.app.AppCompatActivity;

import app.activity.HostActivity;

import com.burgstaller.okhttp.basic.BasicAuthenticator;

import com.burgstaller.okhttp.digest.Credentials;
import com.burgstaller.okhttp.digest.DigestAuthenticator;

import logging.Log2;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;


import okhttp3.Authenticator;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Challenge;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public final class CredentialAuthenticator implements Authenticator {
    public static final Credentials defaultCredentials = new Credentials("user", "password");
    public static DigestAuthenticator digestAuthenticator;
    public static final ConcurrentHashMap authenticators = new ConcurrentHashMap();
    // Both maps are written on the main thread and read on network threads.
    public static final Map<String, Credentials> credentialsByUrl = Collections.synchronizedMap(new HashMap<String, Credentials>());
    public static final Map<String, Credentials> credentialsByHost = Collections.synchronizedMap(new HashMap<String, Credentials>());
    public static BasicAuthenticator basicAuthenticator = null;

    public final class PendingLogin {
        public Response response;
        public Route route;

        public PendingLogin() {
        }
    }

    public CredentialAuthenticator() {
        BasicAuthenticator basicHandler = new BasicAuthenticator(defaultCredentials);
        basicAuthenticator = basicHandler;
        authenticators.put("basic", basicHandler);
        DigestAuthenticator digestHandler = new DigestAuthenticator(defaultCredentials);
        digestAuthenticator = digestHandler;
        authenticators.put("digest", digestHandler);
    }

    private static String hostRealmKey(HttpUrl url, String realm) {
        if (url == null || url.host() == null || TextUtils.isEmpty(realm)) {
            return null;
        }
        return url.host() + "\u0000" + realm;
    }

    public static Challenge firstChallenge(Response response) {
        List<Challenge> challenges = response.challenges();
        if (challenges.isEmpty()) {
            return null;
        }
        return challenges.get(0);
    }

    public static void loginFromDialog(final AppCompatActivity activity, String username, String password, final PendingLogin pendingLogin) {
        if (activity == null || activity.isFinishing()) {
            if (pendingLogin.response != null) {
                pendingLogin.response.close();
            }
            return;
        }

        Credentials newCredential = new Credentials(username, password);
        Log2.debug("Setting credentials");

        final Challenge firstChallengeObject = firstChallenge(pendingLogin.response);
        final String realm = firstChallengeObject != null && firstChallengeObject.realm() != null ? firstChallengeObject.realm() : "";
        final String urlString = pendingLogin.response.request().url().toString();
        final String credentialString = hostRealmKey(pendingLogin.response.request().url(), firstChallengeObject.realm());

        Log2.debug("save creds");
        if (!TextUtils.isEmpty(urlString)) {
            credentialsByUrl.put(urlString, newCredential);
        }

        if (!TextUtils.isEmpty(credentialString)) {
            credentialsByHost.put(credentialString, newCredential);
        }

        Log2.debug("auth request from Dialog");
        Request request = null;
        if (firstChallengeObject.scheme() == null) {
            Log2.error("no scheme, need to know type");
        } else {
            if (pendingLogin.response.request().header("Authorization") != null) {
                Request currentRequest = pendingLogin.response.request();
                Request.Builder newRequestBuilder = currentRequest.newBuilder();
                newRequestBuilder.header("Authorization", "");
                Request newCurrentRequest = newRequestBuilder.build();
                Response responseObject = pendingLogin.response;
                Response.Builder responseBuilder = responseObject.newBuilder();
                responseBuilder.request(newCurrentRequest);
                pendingLogin.response = responseBuilder.build();
            }

            // Set under the lock, as authenticate on a network thread sets and uses them too.
            synchronized (defaultCredentials) {
                defaultCredentials.setUserName(newCredential.getUserName());
                defaultCredentials.setPassword(newCredential.getPassword());
                try {
                    if ("basic".equals(firstChallengeObject.scheme().toLowerCase(Locale.ENGLISH))) {
                        Log2.debug("Basic request");
                        request = basicAuthenticator.authenticate(pendingLogin.route, pendingLogin.response);
                    } else {
                        request = digestAuthenticator.authenticate(pendingLogin.route, pendingLogin.response);
                    }
                } catch (IOException ex) {
                    Log2.error(ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }

        if (request != null) {
            Callback callback = new Callback() {

                @Override
                public final void onResponse(Call call, Response response) {
                    if (PageCacheInterceptor.skipEmptyResponse(response)) {
                        if (pendingLogin.response != null) {
                            pendingLogin.response.close();
                        }
                        return;
                    }

                    if (response.isSuccessful()) {
                        Log2.info("authentication success");
                    } else {
                        Log2.error("http auth dialog response failed " + response.code() + ": " + response.message());
                        HostActivity.showToastErrorFromCallback(R.string.auth_failed);
                        String urlStringResponse = response.request().url().toString();
                        if (!TextUtils.isEmpty(urlStringResponse)) {
                            credentialsByUrl.remove(urlStringResponse);
                        }
                        if (!TextUtils.isEmpty(credentialString)) {
                            credentialsByHost.remove(credentialString);
                        }
                    }

                    if (pendingLogin.response != null) {
                        pendingLogin.response.close();
                    }
                    response.close();
                }

                @Override
                public final void onFailure(Call call, IOException e) {
                    Log2.error("http authentication failure " + e.getMessage());
                    HostActivity.showToastErrorFromCallback(R.string.auth_failed);
                    if (pendingLogin.response != null) {
                        pendingLogin.response.close();
                    }
                }
            };

            OkHttpClient client = HttpRequestFactory.client;
            Log2.debug("auth request");
            Call okHttpCall = client.newCall(request);
            okHttpCall.enqueue(callback);
            return;
        }

        if (pendingLogin.response.request().header("Authorization") == null) {
            HostActivity.showToastErrorFromCallback(R.string.generic_error_description);
            Log2.error("loginFromDialog failed");
        } else {
            Log2.warn("loginFromDialog will retry with a call to the original request");
        }

        if (pendingLogin.response != null) {
            pendingLogin.response.close();
        }
    }

    public final void showAuthDialog(Response response, Route route) {
        PendingLogin pendingLogin = new PendingLogin();
        pendingLogin.response = response;
        pendingLogin.route = route;
        Challenge challenge = firstChallenge(response);
        // Continue the pending login on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new AuthDialogRunnable(response, challenge, pendingLogin));
    }

    @Override
    public final Request authenticate(Route route, Response response) throws IOException {
        int i = 1;
        Log2.debug("authenticate");
        Response before = response;
        while (true) {
            before = before.priorResponse();
            if (before == null) {
                break;
            }
            i++;
        }

        if (i >= 3) {
            Log2.warn("max retries");
            HostActivity.showToastErrorFromCallback(R.string.generic_error_description);
            return null;
        }

        Challenge challenge = firstChallenge(response);
        if (challenge == null) {
            HostActivity.showToastErrorFromCallback(R.string.generic_error_description);
            return null;
        }

        HttpUrl url = response.request().url();
        if (url.host() == null) {
            throw new IOException();
        }

        String str = url.toString();
        String realm = challenge.realm();
        Credentials credentials = credentialsByUrl.get(str);
        if (credentials == null || TextUtils.isEmpty(credentials.getUserName()) || TextUtils.isEmpty(credentials.getPassword())) {
            credentials = credentialsByHost.get(hostRealmKey(url, realm));
        }

        if (credentials == null || TextUtils.isEmpty(credentials.getUserName()) || TextUtils.isEmpty(credentials.getPassword())) {
            credentials = null;
        } else {
            Log2.debug("returning credential " + credentials.getUserName());
        }

        if (credentials == null) {
            Log2.error("no credentials");
            showAuthDialog(response, route);
            return null;
        }

        Log2.debug("new authenticate with cred: " + credentials.getUserName());
        Request request;
        synchronized (defaultCredentials) {
            defaultCredentials.setUserName(credentials.getUserName());
            defaultCredentials.setPassword(credentials.getPassword());

            if ("basic".equals(challenge.scheme().toLowerCase(Locale.ENGLISH))) {
                request = basicAuthenticator.authenticate(route, response);
            } else {
                request = digestAuthenticator.authenticate(route, response);
            }
        }

        if (request != null) {
            Request.Builder newRequestBuilder = request.newBuilder();
            CacheControl cachePolicy = CacheControl.FORCE_NETWORK;
            return newRequestBuilder.cacheControl(cachePolicy).build();
        }

        Log2.error("bad credentials? " + credentials.getUserName());
        showAuthDialog(response, route);
        return null;
    }
}
