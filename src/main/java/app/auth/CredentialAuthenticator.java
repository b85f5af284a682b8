package app.auth;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import edu.sfsu.m.R;

import ui.Activity2;

import app.activity.ErrorToasts;

import basic.BasicAuthHandler;

import connection.OkHttpCall;

import digest.DigestAuthHandler;
import digest.UserCredentials;

import logging.Log2;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import welbemex.tordelor.application.TordelorApplication;

import http.AuthChallenge;
import http.CachePolicy;
import http.HttpAuthenticator;
import http.HttpCall;
import http.HttpCallback;
import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;
import http.ParsedUrl;
import http.RouteInfo;

public final class CredentialAuthenticator implements HttpAuthenticator {
    public static final UserCredentials defaultCredentials = new UserCredentials("user", "password");
    public static DigestAuthHandler digestAuthenticator;
    public static final ConcurrentHashMap authenticators = new ConcurrentHashMap();
    public static final HashMap<String, UserCredentials> credentialsByUrl = new HashMap();
    public static final HashMap<String, UserCredentials> credentialsByHost = new HashMap();
    public static BasicAuthHandler basicAuthenticator = null;

    public final class PendingLogin {
        public HttpResponse response;
        public RouteInfo route;

        public PendingLogin() {
        }
    }

    public CredentialAuthenticator() {
        BasicAuthHandler basicHandler = new BasicAuthHandler();
        basicAuthenticator = basicHandler;
        authenticators.put("basic", basicHandler);
        DigestAuthHandler digestHandler = new DigestAuthHandler();
        digestAuthenticator = digestHandler;
        authenticators.put("digest", digestHandler);
    }

    private static String hostRealmKey(ParsedUrl url, String realm) {
        if (url == null || url.host == null || TextUtils.isEmpty(realm)) {
            return null;
        }
        return url.host + "\u0000" + realm;
    }

    public static AuthChallenge firstChallenge(HttpResponse response) {
        List<AuthChallenge> challenges = response.challenges();
        if (challenges.isEmpty()) {
            return null;
        }
        return challenges.get(0);
    }

    public static void loginFromDialog(final Activity2 activity, String username, String password, final PendingLogin pendingLogin) {
        if (activity == null || activity.isFinishing()) {
            if (pendingLogin.response != null) {
                pendingLogin.response.close();
            }
            return;
        }

        UserCredentials newCredential = new UserCredentials(username, password);
        Log2.debug("Setting credentials");
        UserCredentials cred = defaultCredentials;
        cred.username = newCredential.username;
        cred.password = newCredential.password;

        final AuthChallenge firstChallengeObject = firstChallenge(pendingLogin.response);
        final String realm = firstChallengeObject != null && firstChallengeObject.realm() != null ? firstChallengeObject.realm() : "";
        final String urlString = pendingLogin.response.request.url.urlString;
        final String credentialString = hostRealmKey(pendingLogin.response.request.url, firstChallengeObject.realm());

        Log2.debug("save creds");
        if (!TextUtils.isEmpty(urlString)) {
            credentialsByUrl.put(urlString, newCredential);
        }

        if (!TextUtils.isEmpty(credentialString)) {
            credentialsByHost.put(credentialString, newCredential);
        }

        Log2.debug("auth request from Dialog");
        HttpRequest request = null;
        if (firstChallengeObject.scheme == null) {
            Log2.error("no scheme, need to know type");
        } else {
            if (pendingLogin.response.request.header("Authorization") != null) {
                HttpRequest currentRequest = pendingLogin.response.request;
                HttpRequest.RequestBuilder newRequestBuilder = new HttpRequest.RequestBuilder(currentRequest);
                newRequestBuilder.setHeader("Authorization", "");
                HttpRequest newCurrentRequest = newRequestBuilder.build();
                HttpResponse responseObject = pendingLogin.response;
                HttpResponse.Builder responseBuilder = new HttpResponse.Builder(responseObject);
                responseBuilder.request = newCurrentRequest;
                pendingLogin.response = responseBuilder.build();
            }

            try {
                if ("basic".equals(firstChallengeObject.scheme.toLowerCase(Locale.ENGLISH))) {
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

        if (request != null) {
            HttpCallback callback = new HttpCallback() {

                @Override
                public final void onResponse(HttpCall call, HttpResponse response) {
                    if (PageCacheInterceptor.skipEmptyResponse(response)) {
                        if (pendingLogin.response != null) {
                            pendingLogin.response.close();
                        }
                        return;
                    }

                    if (response.isSuccessful()) {
                        Log2.info("authentication success");
                        String appTag = TordelorApplication.appTag;
                    } else {
                        Log2.error("http auth dialog response failed " + response.code + ": " + response.message);
                        ErrorToasts.showToastErrorFromCallback(R.string.auth_failed);
                        String urlStringResponse = response.request.url.urlString;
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
                }

                @Override
                public final void onFailure(HttpCall call, IOException e) {
                    Log2.error("http authentication failure " + e.getMessage());
                    ErrorToasts.showToastErrorFromCallback(R.string.auth_failed);
                    if (pendingLogin.response != null) {
                        pendingLogin.response.close();
                    }
                }
            };

            HttpClient client = ApiResponse.sharedClient;
            Log2.debug("auth request");
            OkHttpCall okHttpCall = (OkHttpCall) ApiResponse.client().newCall(request);
            okHttpCall.enqueue(callback);
            return;
        }

        if (pendingLogin.response.request.header("Authorization") == null) {
            ErrorToasts.showToastErrorFromCallback(R.string.generic_error_description);
            Log2.error("loginFromDialog failed");
        } else {
            Log2.warn("loginFromDialog will retry with a call to the original request");
        }

        if (pendingLogin.response != null) {
            pendingLogin.response.close();
        }
    }

    public final void showAuthDialog(HttpResponse response, RouteInfo route) {
        PendingLogin pendingLogin = new PendingLogin();
        pendingLogin.response = response;
        pendingLogin.route = route;
        AuthChallenge challenge = firstChallenge(response);
        // Continue the pending login on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new AuthDialogRunnable(response, challenge, pendingLogin));
    }

    @Override
    public final HttpRequest authenticate(RouteInfo route, HttpResponse response) throws IOException {
        int i = 1;
        Log2.debug("authenticate");
        HttpResponse before = response;
        while (true) {
            before = before.priorResponse;
            if (before == null) {
                break;
            }
            i++;
        }

        if (i >= 3) {
            Log2.warn("max retries");
            ErrorToasts.showToastErrorFromCallback(R.string.generic_error_description);
            return null;
        }

        AuthChallenge challenge = firstChallenge(response);
        if (challenge == null) {
            ErrorToasts.showToastErrorFromCallback(R.string.generic_error_description);
            return null;
        }

        ParsedUrl url = response.request.url;
        if (url.host == null) {
            throw new IOException();
        }

        String str = url.urlString;
        String realm = challenge.realm();
        UserCredentials credentials = credentialsByUrl.get(str);
        if (credentials == null || TextUtils.isEmpty(credentials.username) || TextUtils.isEmpty(credentials.password)) {
            credentials = credentialsByHost.get(hostRealmKey(url, realm));
        }

        if (credentials == null || TextUtils.isEmpty(credentials.username) || TextUtils.isEmpty(credentials.password)) {
            credentials = null;
        } else {
            Log2.debug("returning credential " + credentials.username);
        }

        if (credentials == null) {
            Log2.error("no credentials");
            showAuthDialog(response, route);
            return null;
        }

        Log2.debug("new authenticate with cred: " + credentials.username);
        UserCredentials cred = defaultCredentials;
        cred.username = credentials.username;
        cred.password = credentials.password;

        HttpRequest request;
        if ("basic".equals(challenge.scheme.toLowerCase(Locale.ENGLISH))) {
            request = basicAuthenticator.authenticate(route, response);
        } else {
            request = digestAuthenticator.authenticate(route, response);
        }

        if (request != null) {
            HttpRequest.RequestBuilder newRequestBuilder = new HttpRequest.RequestBuilder(request);
            CachePolicy cachePolicy = CachePolicy.NETWORK_ONLY;
            return newRequestBuilder.cachePolicy(cachePolicy).build();
        }

        Log2.error("bad credentials? " + credentials.username);
        showAuthDialog(response, route);
        return null;
    }
}
