/*
 * Exercises link handling and page loading in the started app under Robolectric against a
 * MockWebServer site. Tests assert on requested paths, posted bodies, the pages shown and the
 * intents the app starts. The class-wide dispatcher records every request path and POST body in
 * shared lists. It answers cached* pages with versioned, cacheable bodies, never answers /stalled,
 * serves events.ics as a calendar and hands everything else to siteFile. The lists aren't cleared
 * between tests, so tests compare against the list size taken before their action or look for the
 * last match. The two nested classes are swapped in per test through @Config, one as a
 * DownloadManager shadow and one as an application that registers a plugin activity.
 */
package welbemex.tordelor

import android.app.DownloadManager
import android.os.ParcelFileDescriptor
import app.activity.PluginActivity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import app.auth.HttpRequestFactory
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.AfterClass
import org.junit.Assert.assertEquals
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
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowLooper
import welbemex.tordelor.activity.ErrorActivity
import welbemex.tordelor.application.TordelorApplication
import welbemex.tordelor.content.TordelorContentActivity
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Links tapped in the page, from the start against the stand-in site: a site page is fetched, shown
 * and pushed onto the tab's stack, and back pops it; a page left for another before it arrives is no
 * longer fetched; a response the WebView can't show is downloaded; an
 * in-app browser link opens in modal content with browser controls; a page's file chooser hands it the
 * chosen file; an external-browser link and a tel: link leave the app through an intent;
 * kgonative://resetserver resets the app and asks for a new hello; a cached page is shown, then refreshed or offered for reload; a form
 * POST reaches the site with its body; a lost network shows the offline notice; a download link is
 * downloaded and opened; a plugin link starts a registered plugin of the asked version; the error screen
 * shows its extras and its resetserver link resets the site. The stand-in site is served on the manifest's port 8080, as in StartTest.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TordelorApplication::class)
class NavigationTest {
    /**
     * Shared by all tests for the class's whole run, with no reset between tests.
     */
    companion object {
        /**
         * Assertions build their expected URLs from this address, so the server must answer on
         * port 8080.
         */
        private const val BASE = "http://127.0.0.1:8080"
        private var server = MockWebServer()
        /**
         * Copy-on-write lists, because MockWebServer's threads append while the test thread reads.
         */
        private val paths: MutableList<String> = CopyOnWriteArrayList()
        /**
         * POST bodies, in arrival order, decoded as UTF-8.
         */
        private val posts: MutableList<String> = CopyOnWriteArrayList()

        @JvmStatic
        @BeforeClass
        fun serveSite() {
            val site = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    // encodedPath excludes the query, so recorded paths such as /news or
                    // /report.pdf carry none of the link's parameters.
                    val path = request.requestUrl!!.encodedPath
                    paths += path
                    val name = path.substringAfterLast('/')
                    // Any last segment starting with cached is handled here, so /cached and
                    // /cachedmessage both get versioned pages.
                    if (name.startsWith("cached")) {
                        // Cacheable for 10 minutes; each fetch from the network is a new version.
                        val version = paths.count { it.endsWith("/$name") }
                        // max-age=600 lets the app keep the page in its HTTP cache.
                        // ShowUpdateMessage is true only for cachedmessage, which the last part of
                        // cachedPageIsShownThenRefreshed relies on.
                        return MockResponse().setHeader("Content-Type", "text/html").setHeader("Cache-Control", "max-age=600")
                            .setHeader("X-Tordelor-Page-AutoRefreshStale", "0")
                            .setHeader("X-Tordelor-Page-ShowUpdateMessage", (name == "cachedmessage").toString())
                            .setBody("<html><body><h1>Cached $version</h1></body></html>")
                            // A refresh takes the time of a real network, so the page it updates is shown first.
                            .setHeadersDelay(if (version > 1) 1000 else 0, java.util.concurrent.TimeUnit.MILLISECONDS)
                    }
                    // This check comes after the cached* branch, so a POST to a cached* name would
                    // get the cached page and no entry in posts.
                    if (request.method == "POST") {
                        // The body can be read only once, so it is stored here for
                        // formPostReachesTheServerWithItsBody to compare.
                        posts += request.body.readUtf8()
                        return MockResponse().setHeader("Content-Type", "text/html").setBody("<html><body><h1>Thanks</h1></body></html>")
                    }
                    // NO_RESPONSE keeps the connection open without ever answering, so the app's
                    // call stays running until something cancels it.
                    if (name == "stalled") return MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE)
                    // A text/calendar response, which the app is expected to download rather than
                    // show in the WebView.
                    if (name == "events.ics") {
                        return MockResponse().setHeader("Content-Type", "text/calendar").setBody("BEGIN:VCALENDAR\nEND:VCALENDAR\n")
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

    @Test
    fun siteLinkIsPushedAndShownAndBackPopsIt() {
        val activity = start()
        val home = shownWebView(activity)!!
        // The home page is a tab root, so its toolbar shows no back description.
        assertTrue("no back on the home page", !back(activity))

        // The path count before the tap, so /news is looked for only among requests made after it,
        // even though the list holds earlier tests' requests.
        val asked = paths.size
        assertTrue("handled by the app", tap(home, "$BASE/news"))
        val news = waitFor { shownWebView(activity)?.takeIf { page(it).contains("<h1>News") } }
        assertNotNull(paths.toString(), news)
        assertTrue(paths.toString(), "/news" in paths.drop(asked))
        assertNotNull("back shown", waitFor { back(activity).takeIf { it } })

        // Back pops the news page off the tab's stack instead of leaving the activity.
        activity.onBackPressed()
        val back = waitFor { shownWebView(activity)?.takeIf { page(it).contains("<h1>Home") } }
        assertNotNull("home shown again", back)
        assertEquals("back gone", true, waitFor { (!back(activity)).takeIf { it } })
        assertTrue("back stayed in the app", !activity.isFinishing)
    }

    @Test
    fun aPageLeftForAnotherBeforeItArrivesIsNoLongerFetched() {
        val activity = start()
        val home = shownWebView(activity)!!
        assertTrue("handled by the app", tap(home, "$BASE/stalled"))
        // lastOrNull because /stalled may be in the shared list from an earlier run; this only
        // waits until the request has reached the server.
        assertNotNull(paths.toString(), waitFor { paths.lastOrNull { it == "/stalled" } })
        assertTrue("handled by the app", tap(home, "$BASE/news"))
        assertNotNull("the other page shown", waitFor { shownWebView(activity)?.takeIf { page(it).contains("<h1>News") } })
        // Polls the shared OkHttp client's dispatcher until no running call has the /stalled path.
        // Since the server never answers, only a cancellation can end that call.
        assertNotNull("the left page's call cancelled", waitFor(5) { HttpRequestFactory.client().dispatcher.runningCalls().none { it.request().url.encodedPath == "/stalled" }.takeIf { it } })
    }

    @Test
    fun calendarResponseIsDownloadedNotShown() {
        val activity = start()
        val home = shownWebView(activity)!!
        assertTrue("handled by the app", tap(home, "$BASE/events.ics"))
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        // Exactly one download request must have been queued.
        assertEquals(1, waitFor { downloads.requestCount.takeIf { it > 0 } })
        // Request ids 0 through 9 are tried because the assigned id isn't known here; the first
        // existing request is taken.
        val download = shadowOf((0L..9L).firstNotNullOf { downloads.getRequest(it) }).uri
        // The query is cleared before comparing, so any parameters on the download URL don't
        // affect the check.
        assertEquals("$BASE/events.ics", download.buildUpon().clearQuery().build().toString())
        assertTrue(paths.toString(), "/events.ics" in paths)
        assertTrue("home still shown", page(shownWebView(activity)!!).contains("<h1>Home"))
        // The calendar response pushed nothing, so the home page is still the root without back.
        assertTrue("nothing pushed", !back(activity))
    }

    @Test
    fun internalBrowserLinkOpensInModalContentWithBrowserControls() {
        val activity = start()
        // The two query parameters ask for an external page shown in the in-app browser.
        assertTrue("handled by the app", tap(shownWebView(activity)!!, "$BASE/about?_renvitro_type=external&_renvitro_nativebrowser=internal"))
        // The in-app browser is a DialogFragment added under the tag content_dialog.
        val modal = waitFor { activity.supportFragmentManager.findFragmentByTag("content_dialog") as? androidx.fragment.app.DialogFragment }
        assertNotNull("modal content " + paths, modal)
        val window = modal!!.dialog!!.window!!.decorView
        // The page is searched for in the dialog's own window, not in the activity's.
        assertNotNull("page in it", waitFor { webViews(window).firstOrNull { page(it).contains("<h1>About") } })
        // Only shown views count, so hidden controls can't satisfy the check.
        val controls = views(window).filter { it.isShown }.mapNotNull { it.contentDescription?.toString() }
        assertTrue(controls.toString(), controls.containsAll(listOf("Back", "Forward", "Open in browser", "Reload")))
        // single() fails the test unless exactly one view is described as Reload.
        assertTrue("a shown page can be reloaded", views(window).single { it.contentDescription == "Reload" }.isEnabled)
    }

    @Test
    fun fileChooserOfAPageHandsItTheChosenFile() {
        val activity = start()
        val app = RuntimeEnvironment.getApplication()
        // With a camera feature present and the CAMERA permission granted, the chooser is expected
        // to wrap a GET_CONTENT intent in ACTION_CHOOSER.
        shadowOf(app.packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true)
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        val page = shownWebView(activity)!!
        val chosen = CopyOnWriteArrayList<List<Uri>?>()
        // onShowFileChooser is called directly with a callback that collects the returned Uris;
        // the file chooser params are null.
        assertTrue("handled", shadowOf(page).webChromeClient!!.onShowFileChooser(page, { chosen += it?.toList() }, null))
        val chooser = waitFor {
            // Earlier started-for-result activities are drained and skipped until one has the
            // chooser action.
            generateSequence { shadowOf(activity).nextStartedActivityForResult }.firstOrNull { it.intent.action == Intent.ACTION_CHOOSER }
        }
        assertEquals(Intent.ACTION_GET_CONTENT, chooser?.intent?.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.action)
        // Feeds one content Uri back as the chooser's result, which must reach the page's callback
        // unchanged.
        shadowOf(activity).receiveResult(chooser!!.intent, android.app.Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/1")))
        assertEquals(listOf(Uri.parse("content://media/1")), waitFor { chosen.firstOrNull() })
    }

    @Test
    fun fileChooserWithoutACameraAsksForImagesAndVideos() {
        val activity = start()
        // With no camera feature the app is expected to start GET_CONTENT itself, asking for
        // images and videos, with no chooser around it.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, false)
        val page = shownWebView(activity)!!
        assertTrue("handled", shadowOf(page).webChromeClient!!.onShowFileChooser(page, {}, null))
        val content = waitFor {
            generateSequence { shadowOf(activity).nextStartedActivityForResult }.firstOrNull { it.intent.action == Intent.ACTION_GET_CONTENT }
        }
        assertEquals(listOf("image/*", "video/*"), content?.intent?.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)?.toList())
    }

    @Test
    fun externalLinkLeavesTheApp() {
        val activity = start()
        val home = shownWebView(activity)!!
        // Without _renvitro_externalbrowser=1 an external page is shown in the app, with an "open in browser" control.
        val url = "https://www.example.org/page?_renvitro_type=external&_renvitro_externalbrowser=1"
        assertTrue("handled by the app", tap(home, url))
        // The start's own permission requests come first.
        val started = waitFor {
            // Started activities are drained until one has ACTION_VIEW.
            generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }
        }
        assertEquals(Intent.ACTION_VIEW, started?.action)
        // The started URL has lost its whole query, so neither parameter reaches the browser.
        assertEquals("https://www.example.org/page", started?.data?.toString())
        assertTrue("home still shown", page(shownWebView(activity)!!).contains("<h1>Home"))
    }

    @Test
    fun phoneLinkLeavesTheApp() {
        val activity = start()
        assertTrue("handled by the app", tap(shownWebView(activity)!!, "tel:+15550100"))
        val started = waitFor {
            // Drains started activities until one carries a tel: URI.
            generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.firstOrNull { it.data?.scheme == "tel" }
        }
        assertEquals("tel:+15550100", started?.data?.toString())
        assertTrue("home still shown", page(shownWebView(activity)!!).contains("<h1>Home"))
    }

    @Test
    fun resetServerLinkAsksForANewHello() {
        val activity = start()
        // Paths before the tap, so only a hello.json request made after it counts.
        val asked = paths.size
        assertTrue("handled by the app", tap(shownWebView(activity)!!, "kgonative://resetserver"))
        // A fresh hello.json request shows the reset made the app ask the site again.
        assertNotNull(paths.toString(), waitFor { paths.drop(asked).firstOrNull { it.endsWith("/tordelor/hello.json") } })
        assertNotNull("home shown", waitFor { shownWebView(activity)?.takeIf { page(it).contains("<h1>Home") } })
    }

    @Test
    fun cachedPageIsShownThenRefreshed() {
        val activity = start()
        // First visit: from the network, kept in the HTTP cache.
        assertTrue(tap(shownWebView(activity)!!, "$BASE/cached"))
        assertNotNull(waitFor { shownWebView(activity)?.takeIf { page(it).contains("Cached 1") } })
        // Back to Home, so the next tap loads /cached anew.
        activity.onBackPressed()
        assertNotNull(waitFor { shownWebView(activity)?.takeIf { page(it).contains("<h1>Home") } })

        // Second visit: the cached copy, then the page is replaced by what the background refresh fetched.
        assertTrue(tap(shownWebView(activity)!!, "$BASE/cached"))
        assertNotNull(paths.toString(), waitFor { shownWebView(activity)?.takeIf { page(it).contains("Cached 2") } })
        // Two requests: the first visit and the second visit's background refresh. The cached copy
        // itself never reaches the server, so a third request would mean the cache was bypassed.
        assertEquals("one network fetch per visit", 2, paths.count { it == "/cached" })

        // A page that asks for the message keeps the cached copy and offers a reload.
        assertTrue(tap(shownWebView(activity)!!, "$BASE/cachedmessage"))
        // cachedmessage hasn't been fetched before, so its first fetch is version 1.
        assertNotNull(waitFor { shownWebView(activity)?.takeIf { page(it).contains("Cached 1") } })
        activity.onBackPressed()
        // Back to the /cached page, now showing version 2; the result isn't asserted.
        waitFor { shownWebView(activity)?.takeIf { page(it).contains("Cached 2") } }
        // The second visit shows the cached Cached 1 while the delayed refresh fetches version 2.
        // The header asks for the update message, so the page stays and the updateScreen text
        // appears.
        assertTrue(tap(shownWebView(activity)!!, "$BASE/cachedmessage"))
        val updated = activity.getString(edu.sfsu.m.R.string.updateScreen)
        assertNotNull("updated content message", waitFor { texts(activity).firstOrNull { it == updated } })
        assertTrue("cached copy still shown", page(shownWebView(activity)!!).contains("Cached 1"))
    }

    @Test
    fun formPostReachesTheServerWithItsBody() {
        val activity = start()
        val home = shownWebView(activity)!!
        // What the injected script reports of a submitted form, then the WebView's own POST.
        val intercept = shadowOf(home).getJavascriptInterface("interception") as app.javascript.JavascriptPostIntercept
        // The arguments are the form's URL, its fields as JSON, the method, the encoding type and
        // false. The space in the first field must arrive as + in the url-encoded body.
        intercept.interceptRequest("$BASE/form", "{\"name\":\"Ada Lovelace\",\"topic\":\"maths\"}", "post", "application/x-www-form-urlencoded", false)
        // A main-frame POST with a gesture and no headers, as the WebView would report the form's
        // own submission.
        val post = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse("$BASE/form")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "POST"
            override fun getRequestHeaders(): Map<String, String> = emptyMap()
        }
        // The client's interception is called directly; the server must then receive the fields
        // recorded by the call above, url-encoded.
        shadowOf(home).webViewClient.shouldInterceptRequest(home, post)
        assertNotNull("answer shown", waitFor { shownWebView(activity)?.takeIf { page(it).contains("<h1>Thanks") } })
        // posts is never cleared, so this also checks that no other test in the class posted.
        assertEquals(listOf("name=Ada+Lovelace&topic=maths"), posts.toList())
    }

    @Test
    fun lostNetworkShowsTheOfflineNotice() {
        val activity = start()
        val manager = activity.getSystemService(android.net.ConnectivityManager::class.java)
        val offline = activity.getString(edu.sfsu.m.R.string.showing_offline_content)
        // A status counts once it has held for a second of the main looper's clock; the notice waits for a first connection.
        val held = { waitFor(1) { ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS); null } }
        // Three holds give the online status time to settle before checking that no notice shows.
        repeat(3) { held() }
        assertNull("online: no notice", texts(activity).firstOrNull { it == offline })

        val network = manager.activeNetwork
        // Clearing the active network info and calling onLost on each registered callback simulate
        // the connection dropping.
        shadowOf(manager).setActiveNetworkInfo(null)
        shadowOf(manager).networkCallbacks.forEach { it.onLost(network) }
        repeat(2) { held() }
        assertNotNull("offline notice", waitFor { texts(activity).firstOrNull { it == offline } })
    }

    @Test
    @Config(shadows = [DownloadDevice::class])
    fun downloadLinkDownloadsAndOpensTheFile() {
        val activity = start()
        // _renvitro_download=1 asks the app to download the link instead of showing it.
        assertTrue(tap(shownWebView(activity)!!, "$BASE/report.pdf?_renvitro_download=1"))
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        // Ids 0 through 9 are polled because the assigned id isn't known here.
        val request = waitFor { (0L..9L).firstNotNullOfOrNull { downloads.getRequest(it) } }
        assertEquals("$BASE/report.pdf", shadowOf(request!!).uri.buildUpon().clearQuery().build().toString())
        // Marking the request successful is what lets the app see the download as finished.
        shadowOf(request).status = DownloadManager.STATUS_SUCCESSFUL

        val app = RuntimeEnvironment.getApplication()
        val opened = waitFor { generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW } }
        // The file is handed to the viewer through the app's own content URI authority, with the
        // PDF type DownloadDevice reports.
        assertEquals("edu.sfsu.m.FileAuthority", opened?.data?.authority)
        assertEquals("application/pdf", opened?.type)
        // The app copied the bytes DownloadDevice opened into filesDir/shared under the same file
        // name.
        assertEquals("%PDF-1.4 report", File(app.filesDir, "shared/report.pdf").readText())
    }

    @Test
    fun errorScreenShowsItsExtrasAndResetServerResetsTheSite() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ErrorActivity::class.java)
            .putExtra("LayoutResource", edu.sfsu.m.R.layout.activity_error)
            .putExtra("error_title", "Site unavailable")
            .putExtra("error_html", "<a href=\"kgonative://resetserver\">Use the default site</a>")
        // Built directly with the extras, without the content activity or the server.
        val activity = Robolectric.buildActivity(ErrorActivity::class.java, intent).setup().get()
        assertEquals("Site unavailable", activity.findViewById<android.widget.TextView>(edu.sfsu.m.R.id.errorActivityTitleText).text.toString())
        // With error_html given, the plain description text is hidden and the HTML goes into the
        // WebView.
        assertEquals(View.GONE, activity.findViewById<View>(edu.sfsu.m.R.id.errorActivityDescriptionText).visibility)
        val html = activity.findViewById<WebView>(edu.sfsu.m.R.id.errorActivityDescriptionWebView)
        assertTrue(page(html).contains("kgonative://resetserver"))

        // The base URL is moved away first, so the reset's effect can be seen.
        tordelor.site.TordelorSite.setBaseUrl("$BASE/other")
        // shouldOverrideUrlLoading returns true, meaning the error screen's WebView handles the
        // link itself.
        assertTrue(shadowOf(html).webViewClient.shouldOverrideUrlLoading(html, "kgonative://resetserver"))
        // After the reset, the base URL is back to the manifest's address.
        assertEquals(BASE, tordelor.site.TordelorSite.baseUrl)
    }

    @Test
    @Config(application = PluginHostApp::class)
    fun pluginLinkStartsARegisteredPluginOfTheAskedVersion() {
        val activity = start()
        val app = RuntimeEnvironment.getApplication()
        // The registered plugin is version 2: a link asking for version 3 is refused.
        assertTrue(tap(shownWebView(activity)!!, "$BASE/map?_renvitro_nativeplugin=campusmap&_renvitro_version=3"))
        // waitFor(3) must run out with nothing found, since version 3 doesn't match the registered
        // 2.
        assertNull(waitFor(3) { generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == PluginActivity::class.java.name } })
        assertTrue(tap(shownWebView(activity)!!, "$BASE/map?_renvitro_nativeplugin=campusmap&_renvitro_version=2"))
        // This time the activity's started list is drained until the PluginActivity intent
        // appears.
        val started = waitFor { generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component?.className == PluginActivity::class.java.name } }
        assertNotNull(started)
        // The plugin receives the link that opened it under the originalRenviTro extra.
        assertTrue(started!!.getStringExtra("originalRenviTro")!!.startsWith("$BASE/map"))
    }

    /** The device's download manager: a finished download is a PDF file it saved. */
    @Implements(DownloadManager::class)
    class DownloadDevice : ShadowDownloadManager() {
        /**
         * Every finished download is reported as a PDF, whatever its id.
         */
        @Implementation
        fun getMimeTypeForDownloadedFile(id: Long) = "application/pdf"

        /**
         * Each call writes a new temp file holding the same text and opens it read-only; the id is
         * ignored.
         */
        @Implementation
        fun openDownloadedFile(id: Long): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File.createTempFile("report", ".pdf").apply { writeText("%PDF-1.4 report") }, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    /** The app, with a plugin activity declared as the manifest would declare it. */
    class PluginHostApp : TordelorApplication() {
        /**
         * super runs first, then the shadow package manager gets a PluginActivity entry. The
         * PluginName and PluginVersion metadata in that entry are what plugin links are matched
         * against.
         */
        override fun attachBaseContext(base: android.content.Context) {
            super.attachBaseContext(base)
            shadowOf(base.packageManager).addOrUpdateActivity(android.content.pm.ActivityInfo().apply {
                name = PluginActivity::class.java.name
                packageName = base.packageName
                metaData = android.os.Bundle().apply {
                    putString("com.welbemex.PluginName", "campusmap")
                    putString("com.welbemex.PluginVersion", "2")
                }
            })
        }
    }

    /**
     * Only shown TextViews count, and empty texts are kept.
     */
    private fun texts(activity: TordelorContentActivity): List<String> =
        views(activity.window.decorView).filterIsInstance<android.widget.TextView>().filter { it.isShown }.map { it.text.toString() }

    /**
     * Waits only for whatever startApp waits for by default, not for a page.
     */
    private fun start(): TordelorContentActivity = startApp().get()

    /** Whether the toolbar's navigation button is a back button (on a root page it opens the drawer). */
    private fun back(activity: TordelorContentActivity): Boolean =
        toolbar(activity)?.navigationContentDescription == activity.getString(edu.sfsu.m.R.string.browser_back)

    /**
     * Returns null while no toolbar is shown.
     */
    private fun toolbar(activity: TordelorContentActivity): Toolbar? = views(activity.window.decorView).filterIsInstance<Toolbar>().firstOrNull { it.isShown }
}
