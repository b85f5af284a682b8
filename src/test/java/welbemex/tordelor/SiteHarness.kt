package welbemex.tordelor

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import welbemex.tordelor.activity.ModuleActivity
import welbemex.tordelor.content.TordelorContentActivity
import java.io.File

/*
 * What the tests against the stand-in site share: the site's server, a tap on a link in a page,
 * waiting on the main looper, and finding the views and pages of the screen.
 */

/** Serves [site] on port 8080; other runs on this machine may hold the port for a while: waits for it. */
internal fun startServer(site: Dispatcher, deadline: Long = System.currentTimeMillis() + 300_000): MockWebServer {
    while (true) {
        try {
            val server = MockWebServer()
            server.dispatcher = site
            server.start(8080)
            return server
        } catch (e: java.net.BindException) {
            if (System.currentTimeMillis() > deadline) throw e
            Thread.sleep(500)
        }
    }
}

/**
 * Runs the stand-in program [source] (a single Java file) on [port] until it prints [ready]; other
 * runs on this machine may hold the port for a while: starts it again until the deadline.
 */
internal fun startStandIn(source: String, port: Int, ready: String, deadline: Long): Process {
    val java = File(System.getProperty("java.home"), "bin/java").path
    val log = File("target/" + File(source).nameWithoutExtension + ".log")
    while (true) {
        val process = ProcessBuilder(java, source, port.toString()).redirectErrorStream(true).redirectOutput(log).start()
        while (process.isAlive && !log.readText().startsWith(ready)) Thread.sleep(100)
        if (process.isAlive) return process
        if (System.currentTimeMillis() > deadline) throw IllegalStateException(log.readText())
        Thread.sleep(500)
    }
}

/**
 * The stand-in site's answer for the file [name]: its data file as JSON ([text] applied to it, then
 * {base} replaced by [base], then [adjust] applied), else its page, else a 404.
 */
internal fun siteFile(
    name: String,
    base: String = "http://127.0.0.1:8080",
    text: (String) -> String = { it },
    adjust: (ObjectNode) -> Unit = {},
): MockResponse {
    val data = File("stubs/site/data/$name")
    if (data.exists()) {
        val json = ObjectMapper().readTree(text(data.readText()).replace("{base}", base)) as ObjectNode
        adjust(json)
        return MockResponse().setBody(json.toString())
    }
    val page = File("stubs/site/pages/$name.html")
    if (page.exists()) {
        return MockResponse().setHeader("Content-Type", "text/html").setBody(page.readText())
    }
    return MockResponse().setResponseCode(404)
}

/**
 * Starts the app from its [launcher], which hands its intent to the content activity; returns the
 * content activity's controller once [homeShown] finds the first page.
 */
internal fun startApp(
    launcher: ActivityController<ModuleActivity> = Robolectric.buildActivity(ModuleActivity::class.java).setup(),
    homeShown: (TordelorContentActivity) -> Any? = { activity -> webViews(activity.window.decorView).firstOrNull { page(it).contains("<html") } },
): ActivityController<TordelorContentActivity> {
    val next = shadowOf(launcher.get()).nextStartedActivity
    val content = Robolectric.buildActivity(TordelorContentActivity::class.java, next).setup()
    assertNotNull("home page shown", waitFor { homeShown(content.get()) })
    return content
}

/** A tap on a link to [url] in the page of [view], as its WebView hands it to the app. */
internal fun tap(view: WebView, url: String): Boolean {
    val request = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }
    return shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, request)
}

/** Runs the main looper until [probe] answers, for at most [seconds]. */
internal fun <T> waitFor(seconds: Int = 20, probe: () -> T?): T? {
    val deadline = System.currentTimeMillis() + seconds * 1000
    while (System.currentTimeMillis() < deadline) {
        ShadowLooper.idleMainLooper()
        probe()?.let { return it }
        Thread.sleep(50)
    }
    return null
}

internal fun page(view: WebView): String = shadowOf(view).lastLoadDataWithBaseURL?.data ?: ""

internal fun shownWebView(activity: TordelorContentActivity): WebView? =
    webViews(activity.window.decorView).firstOrNull { it.isShown && page(it).isNotEmpty() }

internal fun webViews(view: View): List<WebView> = views(view).filterIsInstance<WebView>()

internal fun views(view: View): List<View> =
    listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()
