/*
 * Runs the app under Robolectric against two servers started once per class: a MockWebServer on
 * 8080 that records every path and answers from the stub files, and a separate Java process on
 * 8081 that the app reports to when Parse is configured. Each test begins with start(), which goes
 * through the launcher and waits for the Home heading. It then drives the app through its
 * presenter, preference rows, WebView taps or a service callback, and checks WorkManager, the
 * Parse process's stored objects or the WebView cookie store. Timber's forest is global to the
 * JVM, so the @After step removes event loggers an earlier test's application planted.
 */
package welbemex.tordelor

import android.content.Context
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.fasterxml.jackson.databind.ObjectMapper
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import welbemex.tordelor.activity.SettingsActivity
import welbemex.tordelor.application.TordelorApplication
import welbemex.tordelor.content.TordelorContentActivity
import welbemex.tordelor.cookies.AppExitCookieCleanupService
import welbemex.tordelor.fragment.SettingsFragment
import timber.log.Timber
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * Settings, diagnostics and cookies, from the start against the stand-in site: the user menu's Settings link
 * opens the settings screen, whose logging switch schedules and cancels the five-day logging timeout; with
 * Parse configured, the app's requests are reported to the Parse stand-in (stubs/parse) only while logging
 * is on; the session cookies a page set are gone after the task-removal clean-up, and a reset clears the rest.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TordelorApplication::class)
class SettingsTest {
    /** The app as a build whose manifest names a Parse server: the Parse stand-in. */
    class ParseConfiguredApplication : TordelorApplication() {
        /**
         * The keys below are set during attachBaseContext, before the application's onCreate runs,
         * so any later read of the package's meta-data sees them.
         */
        override fun attachBaseContext(base: Context) {
            super.attachBaseContext(base)
            val info = shadowOf(base.packageManager).getInternalMutablePackageInfo(base.packageName).applicationInfo
            // A manifest with no meta-data leaves this null; a new Bundle is attached so that the
            // puts are not lost.
            val metaData = info.metaData ?: Bundle().also { info.metaData = it }
            metaData.putString("ParseApplicationId", "tordelor-test")
            metaData.putString("ParseClientKey", "")
            metaData.putString("ParseServerUrl", PARSE)
            // A normal permission, which a device grants at install; Parse's queue waits for the network only with it.
            shadowOf(this as android.app.Application).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE)
        }
    }

    /**
     * Shared by every test in the class: both servers are started once in serveSite and stopped
     * once in stopSite.
     */
    companion object {
        private const val BASE = "http://127.0.0.1:8080"
        private const val PARSE = "http://127.0.0.1:8081/parse/"
        private var server = MockWebServer()
        /**
         * Null until serveSite starts the process; stopSite destroys it only if it was started.
         */
        private var parse: Process? = null
        /**
         * Written from MockWebServer's threads while a test runs, hence a copy-on-write list.
         */
        private val paths: MutableList<String> = CopyOnWriteArrayList()

        @JvmStatic
        @BeforeClass
        fun serveSite() {
            val site = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    val path = request.requestUrl!!.encodedPath
                    paths += path
                    // Only the last segment counts, so "/tordelor/hello.json" is looked up as
                    // "hello.json".
                    val name = path.substringAfterLast('/')
                    // Any path ending in /cookies gets this inline page; it sets no Expires, so
                    // the cookie lasts only for the session.
                    if (name == "cookies") {
                        // A session cookie.
                        return MockResponse().setHeader("Content-Type", "text/html").addHeader("Set-Cookie", "visit=1; Path=/")
                            .setBody("<html><body><h1>Cookies</h1></body></html>")
                    }
                    // Everything else comes from the stub files: the data JSON, else the page,
                    // else a 404.
                    return siteFile(name)
                }
            }
            // Other runs on this machine may hold the ports for a while: wait for them.
            val deadline = System.currentTimeMillis() + 300_000
            // Both waits use the same deadline, so together they are bounded by 300,000 ms (five
            // minutes) from here; the Parse process only gets the time the site's port left.
            server = startServer(site, deadline)
            // Returns once the process's log begins with the ready text; PARSE points at this
            // port.
            parse = startStandIn("stubs/parse/ParseStandIn.java", 8081, "Parse stand-in on", deadline)
        }

        @JvmStatic
        @AfterClass
        fun stopSite() {
            server.shutdown()
            // Safe-call because parse is still null if starting it failed.
            parse?.destroy()
        }
    }

    /** The event logger a Parse-configured start planted stays in Timber's forest: it goes with its app. */
    @After
    fun uprootEventLoggers() = Timber.forest().filterIsInstance<diagnostics.EventLogger>().forEach { Timber.uproot(it) }

    @Test
    fun userMenuOpensSettingsAndTheLoggingSwitchSchedulesAndCancelsTheTimeout() {
        start()
        // What the user menu's Settings row calls.
        val graph = (RuntimeEnvironment.getApplication() as TordelorApplication).appComponent as app.entrypoint.EntryPointDependenciesImpl
        graph.menuPresenter.onClickLink(app.api.sequencer.MenuLink("__tordelor_settings", "Settings", null, null, null, null))
        // Drains every started activity Robolectric recorded, skipping any others, and keeps
        // polling because the start may be posted to the main looper.
        val intent = waitFor {
            generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
                .firstOrNull { it.component?.className == SettingsActivity::class.java.name }
        }
        assertNotNull("settings started", intent)
        // Robolectric only records a started intent, so the settings screen is built from it by
        // hand.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        val screen = settings.window.decorView
        // A measure and layout pass at a fixed size, so that rows created during layout exist for
        // texts() and row() to find.
        screen.measure(0, 0)
        screen.layout(0, 0, 1080, 1920)
        assertNotNull("build identifier", waitFor { texts(screen).firstOrNull { it == "local" } })
        assertTrue("version", texts(screen).contains("1.0.0"))

        val app = RuntimeEnvironment.getApplication()
        val workManager = WorkManager.getInstance(app)
        // WorkManager tags each request with its worker's class name, so this lists every logging
        // timeout, including cancelled ones.
        val timeouts = { workManager.getWorkInfosByTag(SettingsFragment.LoggingTimeoutWorker::class.java.name).get() }
        val loggingOn = { PreferenceManager.getDefaultSharedPreferences(app).getBoolean("enable_logging", false) }
        row(screen, "Enable logging").performClick()
        assertTrue("logging on", loggingOn())
        // singleOrNull makes a second scheduled timeout fail the test as surely as none.
        val scheduled = waitFor { timeouts().singleOrNull()?.takeIf { it.state == WorkInfo.State.ENQUEUED } }
        assertNotNull(timeouts().toString(), scheduled)
        var spec: androidx.work.impl.model.WorkSpec? = null
        // The DAO is queried on another thread, since the test thread is Robolectric's main
        // thread, and join() makes spec set before it is read.
        kotlin.concurrent.thread { spec = (workManager as WorkManagerImpl).workDatabase.workSpecDao().getWorkSpec(scheduled!!.id.toString()) }.join()
        // 5 days is 432,000,000 ms.
        assertEquals("five days", TimeUnit.DAYS.toMillis(5), spec!!.initialDelay)

        row(screen, "Enable logging").performClick()
        assertFalse("logging off", loggingOn())
        // A cancelled request stays listed in CANCELLED state, so there is still exactly one.
        assertNotNull(timeouts().toString(), waitFor { timeouts().singleOrNull()?.takeIf { it.state == WorkInfo.State.CANCELLED } })

        // Switched on again, the timeout is scheduled again.
        row(screen, "Enable logging").performClick()
        // firstOrNull, because the cancelled record is still listed beside the new one.
        assertNotNull(timeouts().toString(), waitFor { timeouts().firstOrNull { it.state == WorkInfo.State.ENQUEUED } })
    }

    @Test
    @Config(application = ParseConfiguredApplication::class)
    fun requestsAreReportedToParseOnlyWhileLoggingIsOn() {
        val activity = start()
        // News is opened before logging is on; the last assertion checks it was never reported.
        assertTrue(tap(shownWebView(activity)!!, "$BASE/news"))
        assertNotNull(waitFor { shownWebView(activity)?.takeIf { page(it).contains("<h1>News") } })

        // Written straight to the preferences, not through the switch, so no timeout is scheduled
        // here.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("enable_logging", true).commit()
        assertTrue(tap(shownWebView(activity)!!, "$BASE/about"))
        // Polls the Parse server until the /about request has been saved.
        val about = waitFor { objects("HttpRequest").firstOrNull { it["internalUrl"].asText().contains("/about") } }
        assertNotNull(objects("HttpRequest").toString(), about)
        assertEquals(200, about!!["statusCode"].asInt())
        assertEquals("Android", about["osName"].asText())
        assertEquals("local", about["buildId"].asText())
        assertEquals("edu.sfsu.m", about["appId"].asText())
        // Saved in order: anything reported before logging was on would be there by now.
        assertTrue(objects("HttpRequest").toString(), objects("HttpRequest").none { it["internalUrl"].asText().contains("/news") })
        // Log lines are stored as a separate "Log" class.
        assertTrue("log lines reported", objects("Log").isNotEmpty())
    }

    @Test
    fun sessionCookiesAreGoneAfterTheTaskIsRemovedAndAResetClearsTheRest() {
        val activity = start()
        val cookies = CookieManager.getInstance()
        // A cookie kept for an hour, as a page in the WebView stores it (Robolectric's store reads only "Expires").
        val expires = java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", java.util.Locale.US)
            .apply { timeZone = java.util.TimeZone.getTimeZone("GMT") }.format(java.util.Date(System.currentTimeMillis() + 3_600_000))
        // The Expires attribute makes this cookie outlive the session.
        cookies.setCookie(BASE, "keep=1; Expires=$expires")
        assertTrue(tap(shownWebView(activity)!!, "$BASE/cookies"))
        assertNotNull(waitFor { shownWebView(activity)?.takeIf { page(it).contains("<h1>Cookies") } })
        // getCookie joins cookies with "; "; comparing as a set ignores their order.
        assertEquals("the page's session cookie reached the WebView's store", setOf("visit=1", "keep=1"), cookies.getCookie(BASE)?.split("; ")?.toSet())

        // The clean-up service was started while the app started; Robolectric only recorded its
        // intent.
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
            .firstOrNull { it.component?.className == AppExitCookieCleanupService::class.java.name }
        assertNotNull("clean-up service started", started)
        // Calls what the system calls when the task is removed, with a null intent.
        Robolectric.buildService(AppExitCookieCleanupService::class.java, started).create().get().onTaskRemoved(null)
        // Only the cookie with an Expires date survives.
        assertEquals("keep=1", cookies.getCookie(BASE))

        assertTrue(tap(shownWebView(activity)!!, "kgonative://resetserver"))
        // getCookie gives null once the store for BASE is empty; the message shows what is left.
        assertNotNull(cookies.getCookie(BASE), waitFor { "cleared".takeIf { cookies.getCookie(BASE) == null } })
    }

    /** The objects of className the Parse stand-in keeps. */
    private fun objects(className: String): List<com.fasterxml.jackson.databind.JsonNode> {
        val connection = URL("${PARSE}classes/$className").openConnection() as HttpURLConnection
        // The "results" array of the reply; use closes the stream.
        return connection.inputStream.use { ObjectMapper().readTree(it)["results"].toList() }
    }

    /**
     * Waits for the Home heading, stricter than startApp's default of any HTML.
     */
    private fun start(): TordelorContentActivity =
        startApp(homeShown = { activity -> shownWebView(activity)?.takeIf { page(it).contains("<h1>Home") } }).get()

    /** The clickable row showing [text]. */
    private fun row(root: View, text: String): View {
        // Exact text match; throws NoSuchElementException when no TextView shows it.
        val label = views(root).filterIsInstance<TextView>().first { it.text.toString() == text }
        // Starts at the label itself and walks up the parents to the first view with a click
        // listener.
        return generateSequence<View>(label) { it.parent as? View }.first { it.hasOnClickListeners() }
    }

    /**
     * Not filtered by isShown, so hidden rows count too.
     */
    private fun texts(root: View): List<String> = views(root).filterIsInstance<TextView>().map { it.text.toString() }
}
