package welbemex.tordelor

import android.content.Intent
import androidx.preference.PreferenceManager
import app.audit.AppSettings
import com.fasterxml.jackson.databind.ObjectMapper
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import welbemex.tordelor.activity.NotificationActivity
import welbemex.tordelor.application.TordelorApplication
import welbemex.tordelor.content.TordelorContentActivity
import java.io.File
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Push and in-app messages from the start, against the stand-in site and messaging server: the push
 * token the app has cached registers the device with the site, and the answer is kept; resetting
 * the server unregisters the device with the kept values; a notification tap opens its URL in the
 * content screen, also when it starts the app; the message center lists every message the
 * messaging server has for the registration's bearer token, in order, each with its age; a message of an unknown
 * type or an empty body shows none, so the message center is loaded as a page. The site is served on
 * the manifest's port 8080.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = PushTest.TokenCachedApplication::class)
class PushTest {
    /**
     * The app with a push token cached (as the token provider caches it) before it starts. The app
     * starts before @Before and may register at once, so the site's record of the test before is
     * dropped here.
     */
    open class TokenCachedApplication : TordelorApplication() {
        override fun attachBaseContext(base: android.content.Context) {
            requests.clear()
            issued.clear()
            withoutMessaging = false
            super.attachBaseContext(base)
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("notifications.gcm.token", TOKEN).commit()
        }
    }

    /** The same, on a site whose register.json names no messaging server. */
    class WithoutMessagingApplication : TokenCachedApplication() {
        override fun attachBaseContext(base: android.content.Context) {
            super.attachBaseContext(base)
            withoutMessaging = true
        }
    }

    companion object {
        private const val BASE = "http://127.0.0.1:8080"
        private const val TOKEN = "fcm-token-1"
        private var server = MockWebServer()
        private val requests: MutableList<RecordedRequest> = CopyOnWriteArrayList()
        /** Bearer tokens issued at registration, by device id. */
        private val issued: MutableMap<String, String> = Collections.synchronizedMap(mutableMapOf())
        private val devices = java.util.concurrent.atomic.AtomicInteger()
        @Volatile
        private var messages: String = ""
        /** When set, register.json names no messaging server. */
        @Volatile
        private var withoutMessaging = false

        @JvmStatic
        @BeforeClass
        fun serveSite() {
            val site = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    requests += request
                    val url = request.requestUrl!!
                    val path = url.encodedPath
                    val name = path.substringAfterLast('/')
                    if (name == "register.json" || name == "unregister.json") {
                        val device = url.queryParameter("device_id") ?: "device-${devices.incrementAndGet()}"
                        val token = "bearer-${devices.incrementAndGet()}"
                        if (name == "register.json") issued[device] = token else issued.remove(device)
                        return MockResponse().setBody(
                            "{\"device_id\": \"$device\", \"pass_key\": \"${url.queryParameter("pass_key") ?: "pass-$device"}\", " +
                                (if (withoutMessaging) "" else "\"messaging_url\": \"$BASE/messaging/\", ") + "\"app_id\": \"${url.queryParameter("app_id") ?: "campus-app"}\", " +
                                "\"target_type\": \"devices\", \"token\": \"$token\", \"token_expires\": 1900000000}"
                        )
                    }
                    if (path.startsWith("/messaging/api/applications/campus-app/devices/devices/android/") && name == "messages") {
                        val device = path.split('/').dropLast(1).last()
                        if (issued[device] == null || request.getHeader("Authorization") != "Bearer ${issued[device]}") {
                            return MockResponse().setResponseCode(401).setBody("{\"error\": \"unauthorized\"}")
                        }
                        return MockResponse().setHeader("Content-Type", "application/json").setBody(messages)
                    }
                    if (name == "tordelor_messaging") {
                        return MockResponse().setHeader("Content-Type", "text/html").setBody("<html><body><h1>Message center page</h1></body></html>")
                    }
                    return siteFile(name)
                }
            }
            server = startServer(site)
        }

        @JvmStatic
        @AfterClass
        fun stopSite() = server.shutdown()
    }

    @Before
    fun serveOneMessage() {
        // Sent three days ago; the stand-in's messages.json with its start moved.
        val sent = Instant.now().minus(3, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS)
        messages = File("stubs/site/data/messages.json").readText().replace("{base}", BASE).replace("2026-01-01T00:00:00Z", sent.toString())
    }

    @Test
    fun cachedTokenRegistersTheDeviceAndTheAnswerIsKept() {
        start()
        val register = waitFor { requests.firstOrNull { it.requestUrl!!.encodedPath == "/messages/register.json" } }
        assertNotNull(requests.map { it.path }.toString(), register)
        assertEquals(TOKEN, register!!.requestUrl!!.queryParameter("device_token"))
        assertEquals("android", register.requestUrl!!.queryParameter("platform"))
        val registration = kept()!!
        assertEquals(issued[registration["device_id"].asText()], registration["token"].asText())
        assertEquals("$BASE/messaging/", registration["messaging_url"].asText())
    }

    @Test
    fun resetUnregistersTheDeviceWithTheKeptValues() {
        val activity = start().get()
        val device = kept()!!["device_id"].asText()
        assertTrue("handled by the app", tap(shownWebView(activity)!!, "kgonative://resetserver"))
        val unregister = waitFor { requests.firstOrNull { it.requestUrl!!.encodedPath == "/messages/unregister.json" } }?.requestUrl
        assertNotNull(requests.map { it.path }.toString(), unregister)
        assertEquals(device, unregister!!.queryParameter("device_id"))
        assertEquals("pass-$device", unregister.queryParameter("pass_key"))
        assertEquals("campus-app", unregister.queryParameter("app_id"))
        assertEquals(TOKEN, unregister.queryParameter("device_token"))
        assertEquals("android", unregister.queryParameter("platform"))
    }


    @Test
    fun notificationTapOpensItsUrl() {
        val content = start()
        // As on a device: the content screen pauses under the tapped notification's activity, then
        // takes its intent and resumes (the page is fetched once a live activity can show progress).
        content.pause()
        val tap = Robolectric.buildActivity(NotificationActivity::class.java, Intent().putExtra("url", "$BASE/about")).setup()
        val next = shadowOf(tap.get()).nextStartedActivity
        assertEquals(TordelorContentActivity::class.java.name, next.component?.className)
        assertTrue("tap handled", tap.get().isFinishing)
        tap.pause()
        content.newIntent(next).resume()
        tap.stop().destroy()
        assertNotNull(requests.map { it.path }.toString(), waitFor { shownWebView(content.get())?.takeIf { page(it).contains("<h1>About") } })
    }

    @Test
    fun notificationTapThatStartsTheAppOpensItsUrlOnceTheTabsExist() {
        // The content screen starts with the tapped notification's URL, before its first hello.
        val tap = Robolectric.buildActivity(NotificationActivity::class.java, Intent().putExtra("url", "$BASE/about")).setup()
        val next = shadowOf(tap.get()).nextStartedActivity
        val content = Robolectric.buildActivity(TordelorContentActivity::class.java, next).setup()
        assertNotNull(requests.map { it.path }.toString(), waitFor { shownWebView(content.get())?.takeIf { page(it).contains("<h1>About") } })
    }

    @Test
    fun messageCenterListsEveryMessageWithItsAge() {
        val activity = start().get()
        val registration = kept()!!
        assertTrue("handled by the app", tap(shownWebView(activity)!!, "$BASE/tordelor_messaging"))
        assertNotNull(requests.map { it.path + " " + it.getHeader("Authorization") + " " + issued }.toString(), waitFor { texts(activity).firstOrNull { it == "Exams" } })
        val shown = texts(activity).map { it.trim() }.filter { it in setOf("Welcome", "Welcome to the stand-in campus.", "Exams", "The exam timetable is out.", "3d") }
        assertEquals(texts(activity).toString(), listOf("3d", "Welcome", "Welcome to the stand-in campus.", "3d", "Exams", "The exam timetable is out."), shown)
        val fetch = requests.last { it.requestUrl!!.encodedPath.endsWith("/messages") }
        assertEquals("Bearer ${registration["token"].asText()}", fetch.getHeader("Authorization"))
        assertTrue("not fetched as a page", requests.none { it.requestUrl!!.encodedPath == "/tordelor_messaging" })
    }

    @Test
    fun unknownMessageTypeOrEmptyBodyShowsNoMessage() {
        val activity = start().get()
        assertNotNull(kept())
        messages = messages.replace("public_message", "survey_message")
        assertTrue(tap(shownWebView(activity)!!, "$BASE/tordelor_messaging"))
        assertNotNull("loaded as a page", waitFor { shownWebView(activity)?.takeIf { page(it).contains("Message center page") } })
        assertNull(texts(activity).firstOrNull { it == "Welcome" })

        activity.onBackPressed()
        assertNotNull(waitFor { shownWebView(activity)?.takeIf { page(it).contains("<h1>Home") } })
        messages = ""
        val asked = requests.size
        assertTrue(tap(shownWebView(activity)!!, "$BASE/tordelor_messaging"))
        assertNotNull("loaded as a page", waitFor { shownWebView(activity)?.takeIf { page(it).contains("Message center page") } })
        assertTrue("messages asked for", requests.drop(asked).any { it.requestUrl!!.encodedPath.endsWith("/messages") })
        assertNull(texts(activity).firstOrNull { it == "Welcome" })
    }

    @Test
    @Config(application = WithoutMessagingApplication::class)
    fun messageCenterWithoutAMessagingServerShowsTheSitesPage() {
        val activity = start().get()
        assertNotNull(kept())
        assertTrue("handled by the app", tap(shownWebView(activity)!!, "$BASE/tordelor_messaging"))
        assertNotNull(requests.map { it.path }.toString(), waitFor { shownWebView(activity)?.takeIf { page(it).contains("<h1>Message center page") } })
    }

    /** The registration the app kept, once it has one. */
    private fun kept() = waitFor { AppSettings.getAppPreferences()?.getString("messagingRegistrationResponseJson", null) }?.let { ObjectMapper().readTree(it) }

    private fun texts(activity: TordelorContentActivity): List<String> =
        views(activity.window.decorView).filterIsInstance<android.widget.TextView>().filter { it.isShown }.map { it.text.toString() }

    private fun start(): ActivityController<TordelorContentActivity> = startApp()
}
