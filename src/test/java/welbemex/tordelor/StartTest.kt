/*
 * Starts the app through its launcher against a MockWebServer on port 8080 that answers from the
 * stub files by the last path segment and records each path asked for. The single test builds the
 * launcher, hands its recorded intent to a TordelorContentActivity, then runs the main looper for
 * up to 20 seconds until a WebView has loaded data. It then checks that hello.json and /home were
 * requested and that the loaded data is HTML.
 */
package welbemex.tordelor

import android.webkit.WebView
import android.view.View
import android.view.ViewGroup
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import welbemex.tordelor.activity.ModuleActivity
import welbemex.tordelor.application.TordelorApplication
import welbemex.tordelor.content.TordelorContentActivity
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app from its launcher against the stand-in site's data, served at the manifest's
 * TordelorURL (this machine, port 8080): hello, then the first tab's home page in its WebView.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TordelorApplication::class)
class StartTest {
    companion object {
        /**
         * Assigned in serveSite before any test runs.
         */
        private lateinit var server: MockWebServer
        /** The paths the stand-in site was asked for; BridgeTest reads them too. */
        val paths: MutableList<String> = CopyOnWriteArrayList()

        @JvmStatic
        @BeforeClass
        fun serveSite() {
            val base = "http://127.0.0.1:8080"
            val site = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    val path = request.requestUrl!!.encodedPath
                    paths += path
                    val name = path.substringAfterLast('/')
                    // base is substituted for {base} in each data file.
                    return siteFile(name, base)
                }
            }
            server = startServer(site)
        }

        @JvmStatic
        @AfterClass
        fun stopSite() = server.shutdown()
    }

    @Test
    fun launcherLoadsTheHomePage() {
        val launcher = Robolectric.buildActivity(ModuleActivity::class.java).setup().get()
        // Robolectric records the intent the launcher started instead of starting the activity.
        val next = shadowOf(launcher).nextStartedActivity
        val activity = Robolectric.buildActivity(TordelorContentActivity::class.java, next).setup().get()
        var loaded: String? = null
        val deadline = System.currentTimeMillis() + 20_000
        // loaded stays null until a WebView in the screen has had loadDataWithBaseURL called.
        while (loaded == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
            loaded = find(activity.window.decorView)?.let { shadowOf(it).lastLoadDataWithBaseURL?.data }
        }
        // Checked even after a timeout; the failure message lists every path asked for.
        assertTrue(paths.toString(), paths.any { it.endsWith("/tordelor/hello.json") })
        // An exact match, so a path such as "/x/home" does not count.
        assertTrue(paths.toString(), "/home" in paths)
        assertTrue(loaded.toString(), loaded?.contains("<html") == true)
    }

    /**
     * Depth first in child order; returns the first WebView found, or null when there is none.
     */
    private fun find(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }
}
