package welbemex.tordelor

import android.app.Activity
import android.app.KeyguardManager
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricPrompt
import androidx.lifecycle.ViewModelProvider
import com.fasterxml.jackson.databind.node.ObjectNode
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import welbemex.tordelor.activity.LoginActivity
import welbemex.tordelor.activity.ModuleActivity
import welbemex.tordelor.activity.TabLoginActivity
import welbemex.tordelor.application.TordelorApplication
import welbemex.tordelor.content.TordelorContentActivity
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * Sign-in and sign-out from the start against the stand-in site: a page that needs a sign-in redirects
 * to the site's login URL, which opens in a Custom Tab; the stand-in site's login sends the browser
 * back through an intent that resolves to the login activity (a wrong password to the failure URL),
 * which hands the token API to the app, whose answer is kept and whose return URL is shown; a web
 * logout clears what the login kept; a cancelled tab login shows the auth-failure page; the app-lock
 * timeout of the login answer locks the app after it was away that long (on a device without a
 * screen lock, a dialog says so and signs out); a token kept for a biometric sign-in is used after
 * the prompt; HTTP Basic auth asks for credentials and retries with them, HTTP Digest auth stops at
 * the attempt limit.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TordelorApplication::class)
class LoginTest {
    companion object {
        private const val BASE = "http://127.0.0.1:8080"
        private var server = MockWebServer()
        /** The stand-in site (stubs/site), whose login pages the site here hands on to. */
        private var standIn: Process? = null
        /** The browser: it does not follow a redirect, which may lead back to the app. */
        private val browser = okhttp3.OkHttpClient.Builder().followRedirects(false).build()
        private val paths: MutableList<String> = CopyOnWriteArrayList()
        private val authorizations: MutableList<String> = CopyOnWriteArrayList()
        /** The app-lock timeout (seconds) the login answer carries. */
        @Volatile private var lockTimeout = 0
        /** Whether the hello says that the site requires a sign-in. */
        @Volatile private var authRequired = false

        @JvmStatic
        @BeforeClass
        fun serveSite() {
            val site = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    val path = request.requestUrl!!.encodedPath
                    request.getHeader("Authorization")?.let { authorizations += it }
                    paths += request.requestUrl!!.encodedPath + (request.requestUrl!!.encodedQuery?.let { "?$it" } ?: "")
                    val name = path.substringAfterLast('/')
                    if (name == "private") {
                        // A page behind HTTP Basic auth.
                        if (request.getHeader("Authorization") == okhttp3.Credentials.basic("pat", "secret"))
                            return MockResponse().setHeader("Content-Type", "text/html").setBody("<html><h1>Private</h1></html>")
                        return MockResponse().setResponseCode(401).setHeader("WWW-Authenticate", "Basic realm=\"Campus\"")
                    }
                    if (name == "digest") {
                        // A page behind HTTP Digest auth whose every nonce is stale at once.
                        return MockResponse().setResponseCode(401)
                            .setHeader("WWW-Authenticate", "Digest realm=\"Campus\", qop=\"auth\", nonce=\"n${paths.size}\", stale=true")
                    }
                    if (path == "/login" || path.startsWith("/login/")) {
                        // The stand-in site's login, as reached here.
                        val login = okhttp3.Request.Builder().url(request.requestUrl!!.newBuilder().port(8082).build()).header("Host", "127.0.0.1:8080").build()
                        return browser.newCall(login).execute().use { MockResponse().setResponseCode(it.code).setHeaders(it.headers).setBody(it.body!!.string()) }
                    }
                    if (name == "signin") {
                        // A page that needs a sign-in sends the browser to the site's login URL.
                        return MockResponse().setResponseCode(302)
                            .setHeader("Location", "$BASE/login?_kgologin_action=login&_kgologin_authority=campus")
                    }
                    return siteFile(name, adjust = { json ->
                        if (name == "logintoken.json") (json["response"] as ObjectNode).put("appLockTimeout", lockTimeout)
                        if (name == "hello.json" && authRequired) (json["response"]["authentication"] as ObjectNode).put("required", true).put("authURL", "$BASE/signin")
                    })
                }
            }
            val deadline = System.currentTimeMillis() + 300_000
            server = startServer(site, deadline)
            standIn = startStandIn("stubs/site/StandInSite.java", 8082, "Stand-in site at", deadline)
        }

        @JvmStatic
        @AfterClass
        fun stopSite() {
            server.shutdown()
            standIn?.destroy()
        }
    }

    @Test
    fun loginRoundTrip() {
        val activity = start()
        val (tab, loginUrl) = openLogin(activity)
        assertTrue(loginUrl.toString(), loginUrl.toString().startsWith("$BASE/login?"))
        // A wrong password: the site sends the browser back to the app, which shows the failure URL (the login page).
        val asked = paths.size
        returnFromBrowser(signInAtSite(loginUrl, "wrong"))
        assertNotNull(paths.drop(asked).toString(), waitFor { shownWebView(activity)?.takeIf { page(it).contains("<title>Sign in") } })
        // The right password: the app asks the token API and shows the site's success URL.
        val signedIn = paths.size
        returnFromBrowser(signInAtSite(loginUrl, "secret"))
        assertNotNull(paths.toString(), waitFor { paths.drop(signedIn).firstOrNull { it.startsWith("/tordelor/logintoken.json?token=") } })
        assertNotNull("success URL shown " + paths.drop(signedIn), waitFor { shownWebView(activity)?.takeIf { page(it).contains("<h1>Home") } })
        val prefs = app.audit.AppSettings.getGlobalPreferences()
        assertEquals("$BASE/tordelor/logouttoken.json?token=t1", prefs.getString("logout-token-campus", null))
        assertTrue(prefs.getString("user-attributes-campus", null)!!.contains("Pat Lee"))
        assertTrue("navigation enabled again", bottomItems(activity).all { it.isEnabled })
        tab.finish()
    }

    @Test
    fun webLogoutClearsWhatTheLoginKept() {
        val activity = start()
        openLogin(activity)
        signIn(activity)
        val prefs = app.audit.AppSettings.getGlobalPreferences()
        // A stored login token for the authority, which a plain logout return removes.
        prefs.edit().putString(logintoken.LoginDialog.keyFor("campus"), "token").putString("EncryptServiceV23" + logintoken.LoginDialog.keyFor("campus"), "iv").apply()
        returnFromBrowser(mapOf("_kgologin_status" to "1", "_kgologin_action" to "logout", "_kgologin_authority" to "campus"))
        assertNull(prefs.getString(logintoken.LoginDialog.keyFor("campus"), null))
        assertNull(prefs.getString("EncryptServiceV23" + logintoken.LoginDialog.keyFor("campus"), null))

        val asked = paths.size
        returnFromBrowser(mapOf(
            "_kgologin_status" to "1", "_kgologin_action" to "logout", "_kgologin_authority" to "campus",
            "_kgologin_return_api" to "$BASE/tordelor/logouttoken.json?token=t1",
        ))
        assertNotNull(paths.toString(), waitFor { paths.drop(asked).firstOrNull { it.startsWith("/tordelor/logouttoken.json") } })
        val cleared = { prefs.getString("logout-token-campus", null) == null && prefs.getString("user-attributes-campus", null) == null }
        assertEquals("logout token and user attributes cleared", true, waitFor { cleared().takeIf { it } })
        assertNotNull("return URL shown " + paths.drop(asked) + webViews(activity.window.decorView).map { it.isShown.toString() + page(it).take(80) }, waitFor { shownWebView(activity)?.takeIf { page(it).contains("<h1>Home") } })
    }

    @Test
    fun cancelledTabLoginShowsTheAuthFailurePage() {
        val activity = start()
        // The site now requires a sign-in; a page state change makes the app ask hello again, and it
        // opens the hello's sign-in URL instead of the tabs.
        authRequired = true
        tap(shownWebView(activity)!!, "kgobridge://page/statechange?statehash=signin")
        val tab = awaitTabLogin(activity).first
        // Back from the browser without signing in: the tab activity resumes and gives up.
        tabController!!.pause().resume()
        assertTrue(tab.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tab).resultCode)
        shadowOf(activity).receiveResult(loginIntent!!, shadowOf(tab).resultCode, shadowOf(tab).resultIntent)
        assertNotNull("auth failure page" + paths, waitFor { shownWebView(activity)?.takeIf { page(it).contains("<h1>Sign-in failed") } })
    }

    @Test
    fun appLockAsksAfterTheAppWasAwayForTheTimeoutAndUnlocksOnSuccess() {
        val activity = lockedPrompt(start())
        // The prompt times out: the app-lock dialog offers a retry, which prompts again.
        val first = promptCallback(activity)!!
        first.onAuthenticationError(BiometricPrompt.ERROR_TIMEOUT, "timeout")
        appLockDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val again = assertNotNull(waitFor { idle(); promptCallback(activity)?.takeIf { it !== first } })
        again.onAuthenticationSucceeded(authenticated())
        assertNotNull("unlocked", waitFor { idle(); obscured(activity).takeIf { !it } })
    }

    @Test
    fun appLockSignOutSignsTheLockedAuthorityOut() {
        val activity = lockedPrompt(start())
        promptCallback(activity)!!.onAuthenticationError(BiometricPrompt.ERROR_CANCELED, "cancelled")
        signsOutAndUnlocks(activity, appLockDialog().getButton(AlertDialog.BUTTON_NEGATIVE))
    }

    @Test
    fun appLockWithoutAScreenLockExplainsThenSignsOut() {
        val activity = start()
        val settings = Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS)
        shadowOf(activity.packageManager).addResolveInfoForIntent(settings, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "com.android.settings"; name = "SecuritySettings" }
        })
        lockedPrompt(activity, secure = false)
        val title = activity.getString(edu.sfsu.m.R.string.biometric_not_configured_title)
        dialogShowing(title).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertNotNull("security settings opened", waitFor { generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.action == settings.action } })
        // Back from the settings still without a screen lock: the dialog again, and its negative button signs out.
        away(1500)
        signsOutAndUnlocks(activity, dialogShowing(title).getButton(AlertDialog.BUTTON_NEGATIVE))
    }

    @Test
    fun loginThatAsksForItOffersToKeepItsTokenEncrypted() {
        TestKeyStore.install()
        val activity = start()
        shadowOf(activity.getSystemService(KeyguardManager::class.java)).apply { setIsKeyguardSecure(true); setIsDeviceSecure(true) }
        openLogin(activity).first.finish()
        signIn(activity)
        // The login answer asks to offer keeping its token: kept, it is stored encrypted.
        val title = activity.getString(edu.sfsu.m.R.string.login_token_save_title)
        val offer = dialogShowing(title)
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val prefs = app.audit.AppSettings.getGlobalPreferences()
        assertNotNull("token kept", prefs.getString(logintoken.LoginDialog.keyFor("campus"), null))
        assertNotNull("its GCM IV kept", prefs.getString("EncryptServiceV23" + logintoken.LoginDialog.keyFor("campus"), null))
        // A page that needs a sign-in now asks for a biometric check, then signs in with the kept token API.
        val asked = paths.size
        tap(shownWebView(activity)!!, "$BASE/signin")
        val prompt = assertNotNull(waitFor { idle(); promptCallback(activity) })
        prompt.onAuthenticationSucceeded(authenticated())
        assertNotNull(paths.toString(), waitFor { idle(); paths.drop(asked).firstOrNull { it.startsWith("/tordelor/logintoken.json") } })
        assertNotNull("return URL shown " + paths.drop(asked), waitFor { idle(); shownWebView(activity)?.takeIf { page(it).contains("<h1>News") && paths.drop(asked).any { p -> p.startsWith("/news") } } })
    }

    @Test
    fun httpBasicAuthAsksForCredentialsAndRetriesWithThem() {
        val activity = start()
        val home = shownWebView(activity)!!
        tap(home, "$BASE/private")
        // A wrong password is sent once, and the same page asks again.
        answerCredentials("Campus", "pat", "wrong")
        assertNotNull(paths.toString(), waitFor { authorizations.firstOrNull { it == okhttp3.Credentials.basic("pat", "wrong") } })
        answerCredentials("Campus", "pat", "secret")
        assertNotNull(paths.toString(), waitFor { authorizations.firstOrNull { it == okhttp3.Credentials.basic("pat", "secret") } })
        // The credentials are kept: the page opens without asking again.
        tap(home, "$BASE/private")
        assertNotNull("private page shown", waitFor { shownWebView(activity)?.takeIf { page(it).contains("<h1>Private") } })
    }

    @Test
    fun httpDigestAuthStopsAfterTheAttemptLimit() {
        val activity = start()
        tap(shownWebView(activity)!!, "$BASE/digest")
        answerCredentials("Campus", "pat", "secret")
        // The answer is sent, then retried until the third answer in one chain: then it fails and the credentials go.
        val failed = activity.getString(edu.sfsu.m.R.string.auth_failed)
        assertNotNull(authorizations.toString(), waitFor { idle(); org.robolectric.shadows.ShadowToast.getTextOfLatestToast()?.takeIf { it == failed } })
        assertEquals(authorizations.toString(), 3, authorizations.count { it.startsWith("Digest ") })
    }

    /** The latest dialog, once it is showing with a text view that reads [text]. */
    private fun dialogShowing(text: String): AlertDialog = assertNotNull(waitFor {
        idle()
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && views(it.window!!.decorView).any { v -> v is android.widget.TextView && v.text.toString() == text } }
    })

    /** [button] of an app-lock dialog signs the locked authority out (its logout token is asked) and unlocks the app. */
    private fun signsOutAndUnlocks(activity: TordelorContentActivity, button: android.widget.Button) {
        val asked = paths.size
        button.performClick()
        assertNotNull(paths.toString(), waitFor { paths.drop(asked).firstOrNull { it.startsWith("/tordelor/logouttoken.json") } })
        assertNotNull("unlocked", waitFor { idle(); obscured(activity).takeIf { !it } })
    }

    /** Fills in the credentials dialog that asks for the realm, and confirms it. */
    private fun answerCredentials(realm: String, user: String, password: String) {
        val dialog = dialogShowing(realm)
        val (name, secret) = views(dialog.window!!.decorView).filterIsInstance<android.widget.EditText>()
        name.setText(user)
        secret.setText(password)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * Signs in with a one-second app-lock timeout on a device with a screen lock and biometrics
     * (unless not [secure]); away for less than that nothing is asked, away for longer the screen is hidden and
     * (on a secure device) the prompt issued.
     */
    private fun lockedPrompt(activity: TordelorContentActivity, secure: Boolean = true): TordelorContentActivity {
        lockTimeout = 1
        signIn(activity)
        shadowOf(activity.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(secure)
        org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowBiometricManager>(
            RuntimeEnvironment.getApplication().getSystemService(android.hardware.biometrics.BiometricManager::class.java)).setCanAuthenticate(secure)
        launcher!!.pause().stop()
        away(300)
        repeat(8) { idle() }
        assertFalse("not locked after a short absence", obscured(activity))
        away(1500)
        if (secure) assertNotNull("prompt issued", waitFor { idle(); promptCallback(activity)?.takeIf { obscured(activity) } })
        return activity
    }

    private fun away(ms: Long) {
        content!!.pause().stop()
        Thread.sleep(ms)
        content!!.restart().resume()
    }

    private fun idle() = ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)

    private fun obscured(activity: TordelorContentActivity) =
        activity.supportFragmentManager.findFragmentByTag("obscure_screen_dialog")?.isAdded == true

    private fun appLockDialog(): AlertDialog =
        assertNotNull(waitFor { ShadowDialog.getLatestDialog() as? AlertDialog })!!

    /** The callback of the biometric prompt the app issued over the activity, if any. */
    private fun promptCallback(activity: TordelorContentActivity): BiometricPrompt.AuthenticationCallback? {
        val model = ViewModelProvider(activity).get(androidx.biometric.BiometricViewModel::class.java)
        return androidx.biometric.BiometricViewModel::class.java.getDeclaredField("mClientCallback")
            .apply { isAccessible = true }.get(model) as BiometricPrompt.AuthenticationCallback?
    }

    private fun authenticated(): BiometricPrompt.AuthenticationResult = BiometricPrompt.AuthenticationResult::class.java
        .getDeclaredConstructor(BiometricPrompt.CryptoObject::class.java, Int::class.javaPrimitiveType)
        .apply { isAccessible = true }.newInstance(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)

    private fun <T> assertNotNull(value: T?): T = value.also { org.junit.Assert.assertNotNull(it) }!!

    @org.junit.After
    fun siteAsBefore() {
        authRequired = false
        lockTimeout = 0
        paths.clear()
        authorizations.clear()
    }

    /** The browser comes back through the login activity with the site's answer; its token API is fetched and its return URL shown. */
    private fun signIn(activity: TordelorContentActivity) {
        val asked = paths.size
        returnFromBrowser(mapOf(
            "_kgologin_status" to "1", "_kgologin_action" to "login", "_kgologin_authority" to "campus",
            "_kgologin_return_api" to "$BASE/tordelor/logintoken.json?token=t1",
        ))
        assertNotNull(paths.toString(), waitFor { paths.drop(asked).firstOrNull { it.startsWith("/tordelor/logintoken.json") } })
        assertNotNull("return URL shown " + paths.drop(asked) + webViews(activity.window.decorView).map { it.isShown.toString() + page(it).take(80) }, waitFor { shownWebView(activity)?.takeIf { page(it).contains("<h1>News") } })
    }

    private fun bottomItems(activity: TordelorContentActivity): List<android.view.MenuItem> {
        val bar = views(activity.window.decorView).filterIsInstance<com.google.android.material.bottomnavigation.BottomNavigationView>().first()
        return (0 until bar.menu.size()).map { bar.menu.getItem(it) }
    }

    /** Taps a page that needs a sign-in; returns the tab login activity and the URL it opened in the browser. */
    private fun openLogin(activity: TordelorContentActivity): Pair<TabLoginActivity, Uri> {
        tap(shownWebView(activity)!!, "$BASE/signin")
        return awaitTabLogin(activity)
    }

    /** Waits for the tab login activity to be started; starts it and returns it with the URL it opened in the browser. */
    private fun awaitTabLogin(activity: TordelorContentActivity): Pair<TabLoginActivity, Uri> {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val started = waitFor {
            generateSequence { shadowOf(activity).nextStartedActivityForResult }.firstOrNull { it.intent.component?.className == TabLoginActivity::class.java.name }
        }
        assertNotNull("tab login started " + paths, started)
        assertEquals(30, started!!.requestCode)
        loginIntent = started.intent
        tabController = Robolectric.buildActivity(TabLoginActivity::class.java, started.intent).setup()
        val tab = tabController!!.get()
        val browser = waitFor {
            generateSequence { shadowOf(tab).nextStartedActivity ?: app.nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }
        }
        assertNotNull("browser opened", browser)
        return tab to browser!!.data!!
    }

    private var tabController: org.robolectric.android.controller.ActivityController<TabLoginActivity>? = null
    private var loginIntent: Intent? = null

    /**
     * The browser at the site's login page of [loginUrl]: it submits pat's [password] with the page's
     * return URL and gives where the site sends it back.
     */
    private fun signInAtSite(loginUrl: Uri, password: String): String {
        val form = browser.newCall(okhttp3.Request.Builder().url(loginUrl.toString()).build()).execute().use { it.body!!.string() }
        val returnUrl = Regex("name=\"return\" value=\"([^\"]*)\"").find(form)!!.groupValues[1]
        assertEquals(loginUrl.getQueryParameter("_kgologin_native_return_url"), returnUrl)
        val submit = okhttp3.HttpUrl.Builder().scheme("http").host("127.0.0.1").port(8080).addPathSegments("login/submit")
            .addQueryParameter("user", "pat").addQueryParameter("password", password).addQueryParameter("return", returnUrl).build()
        return browser.newCall(okhttp3.Request.Builder().url(submit).build()).execute().use { it.header("Location")!! }
    }

    /** The browser turns the site's redirect [url] into an intent; the package manager resolves it to the login activity, which is started with it. */
    private fun returnFromBrowser(url: String) {
        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE).setComponent(null)
        val target = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)?.activityInfo
        assertEquals(url, LoginActivity::class.java.name, target?.name)
        Robolectric.buildActivity(LoginActivity::class.java, intent.setClassName(target!!.packageName, target.name)).setup()
    }

    private fun returnFromBrowser(extras: Map<String, String>) {
        val intent = Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java)
        extras.forEach { (k, v) -> intent.putExtra(k, v) }
        Robolectric.buildActivity(LoginActivity::class.java, intent).setup()
    }

    private var launcher: org.robolectric.android.controller.ActivityController<ModuleActivity>? = null
    private var content: org.robolectric.android.controller.ActivityController<TordelorContentActivity>? = null

    private fun start(): TordelorContentActivity {
        launcher = Robolectric.buildActivity(ModuleActivity::class.java).setup()
        content = startApp(launcher!!)
        return content!!.get()
    }
}
