package welbemex.tordelor

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.webkit.GeolocationPermissions
import androidx.appcompat.app.AlertDialog
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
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
import welbemex.tordelor.application.TordelorApplication
import welbemex.tordelor.content.TordelorContentActivity
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Location and site switching from the start, against the stand-in site: a device fix reaches hello's
 * parameters when the site asks for one; the locate-site prompt shows its dialog and its confirm button
 * switches to the site it names; a site switch link loads that site's hello; kgonative://resetserver
 * returns to the built-in site; a refused location permission ends in the site's answer without a fix;
 * with continuous geolocation each fix goes to locatesite; the bridge's geolocation watch answers with the
 * fix; an app switch link loads that app's hello; the page's own location prompt answers the page
 * after each of its dialogs. Play services are absent here, so the LocationManager
 * fallback runs against Robolectric's location shadow. The stand-in site is served on the manifest's port 8080; a second site, "downtown", under /downtown.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TordelorApplication::class)
class LocationTest {
    companion object {
        private const val BASE = "http://127.0.0.1:8080"
        private var server = MockWebServer()
        /** Path and query of each request. */
        private val asked: MutableList<String> = CopyOnWriteArrayList()
        /** When set, hello answers error 9 (location required) until it is asked with a latitude. */
        @Volatile private var helloNeedsLocation = false
        /** When set, hello turns the continuous-geolocation capability on. */
        @Volatile private var continuous = false

        @JvmStatic
        @BeforeClass
        fun serveSite() {
            val site = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    val url = request.requestUrl!!
                    asked += url.encodedPath + (url.encodedQuery?.let { "?$it" } ?: "")
                    val name = url.encodedPath.substringAfterLast('/')
                    val base = if (url.encodedPath.startsWith("/downtown")) "$BASE/downtown" else BASE
                    if (name == "hello.json" && helloNeedsLocation && url.queryParameter("_renvitro_lat") == "@") {
                        return MockResponse().setBody("{\"error\":{\"code\":9,\"title\":\"Location\",\"message\":\"Location required\"}}")
                    }
                    return siteFile(name, base, { text -> if (continuous) text.replace("\"continuous-geolocation\": false", "\"continuous-geolocation\": true") else text })
                }
            }
            server = startServer(site)
        }

        @JvmStatic
        @AfterClass
        fun stopSite() = server.shutdown()
    }

    /** Location permitted and the network provider on; returns the location manager to feed fixes to. */
    private fun locationOn(): LocationManager {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        return manager
    }

    /** The next test's app starts before its own code runs: leave the site as it was. */
    @After
    fun reset() {
        helloNeedsLocation = false
        continuous = false
        // Each test waits for its own requests, not for those of the tests before it.
        asked.clear()
    }

    @Test
    fun locationFixReachesHello() {
        val manager = locationOn()
        val activity = start()
        waitFor { asked.firstOrNull { it.startsWith("/tordelor/sites.json") } }
        // The downtown site asks for the device's location.
        helloNeedsLocation = true
        assertTrue(tap(shownWebView(activity)!!, "$BASE/downtown/home?_renvitro_type=site&_renvitro_siteswitch=downtown"))
        assertNotNull(asked.toString(), waitFor { asked.firstOrNull { it.startsWith("/downtown/tordelor/hello.json") } })
        val fix = Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 37.72; longitude = -122.48; time = System.currentTimeMillis() }
        val located = waitFor {
            shadowOf(manager).simulateLocation(fix)
            asked.firstOrNull { it.startsWith("/downtown/tordelor/hello.json") && "_renvitro_lat=37.72" in it && "_renvitro_lon=-122.48" in it }
        }
        assertNotNull(asked.toString(), located)
        assertNotNull(asked.toString(), waitFor { asked.firstOrNull { it.startsWith("/downtown/home") } })
    }

    @Test
    fun continuousGeolocationSendsEachFixToLocateSite() {
        val manager = locationOn()
        val activity = start()
        waitFor { asked.firstOrNull { it.startsWith("/tordelor/sites.json") } }
        continuous = true
        assertTrue(tap(shownWebView(activity)!!, "$BASE/downtown/home?_renvitro_type=site&_renvitro_siteswitch=downtown"))
        for (latitude in listOf(37.72, 37.79)) {
            // Updates are asked for at most once a minute.
            ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS)
            val fix = Location(LocationManager.NETWORK_PROVIDER).apply {
                this.latitude = latitude; longitude = -122.4; time = System.currentTimeMillis(); elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
            }
            val sent = waitFor {
                shadowOf(manager).simulateLocation(fix)
                asked.firstOrNull { it.startsWith("/downtown/tordelor/locatesite.json") && "_renvitro_lat=$latitude&" in it }
            }
            assertNotNull(asked.toString(), sent)
        }
    }

    @Test
    fun bridgeGeolocationWatchAnswersWithTheFix() {
        val manager = locationOn()
        val page = shownWebView(start())!!
        assertTrue(tap(page, "kgobridge://geolocation/watch?statusCallback=5"))
        val fix = Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 37.72; longitude = -122.48; time = System.currentTimeMillis() }
        val answer = waitFor {
            shadowOf(manager).simulateLocation(fix)
            shadowOf(page).lastEvaluatedJavascript?.takeIf { it.startsWith("tordelor.nativeAPICallback(5,") }
        }
        assertNotNull(answer)
        assertTrue(answer, "37.72" in answer!! && "-122.48" in answer)
    }

    @Test
    fun locateSitePromptConfirmSwitchesSite() {
        start()
        val message = "You seem to be near the downtown campus. Switch to it?"
        val dialog = waitFor { dialogWith(message) }
        assertNotNull(asked.toString(), dialog)
        dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertNotNull(asked.toString(), waitFor { asked.firstOrNull { it.startsWith("/downtown/tordelor/hello.json") } })
        assertNotNull(asked.toString(), waitFor { asked.firstOrNull { it.startsWith("/downtown/home") } })
    }

    @Test
    fun refusedLocationEndsInTheSitesError() {
        val activity = start()
        waitFor { asked.firstOrNull { it.startsWith("/tordelor/sites.json") } }
        helloNeedsLocation = true
        val before = asked.size
        assertTrue(tap(shownWebView(activity)!!, "$BASE/downtown/home?_renvitro_type=site&_renvitro_siteswitch=downtown"))
        val request = waitFor { shadowOf(activity).lastRequestedPermission?.takeIf { Manifest.permission.ACCESS_FINE_LOCATION in it.requestedPermissions } }
        assertNotNull("location permission asked", request)
        activity.onRequestPermissionsResult(request!!.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        // Asked again without a location, the site still refuses: the failed hello is told to the user.
        val failed = activity.getString(edu.sfsu.m.R.string.generic_error_description)
        assertNotNull(asked.toString(), waitFor { dialogWith(failed) })
        assertEquals(asked.toString(), 2, asked.drop(before).count { it.startsWith("/downtown/tordelor/hello.json") && "_renvitro_lat=%40" in it })
    }

    @Test
    fun pageLocationPromptAnswersThePageAfterEachDialog() {
        val activity = start()
        val manager = activity.getSystemService(LocationManager::class.java)
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach { shadowOf(manager).setProviderEnabled(it, false) }
        val client = shadowOf(shownWebView(activity)!!).webChromeClient
        val answers = CopyOnWriteArrayList<Boolean>()
        val page = GeolocationPermissions.Callback { _, allow, _ -> answers += allow }
        // Location services off: Continue answers no.
        client.onGeolocationPermissionsShowPrompt(BASE, page)
        waitFor { dialogWith(activity.getString(edu.sfsu.m.R.string.location_services_rqrd_body)) }!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(listOf(false), waitFor { answers.takeIf { it.size == 1 } })
        // Location on but not permitted: Continue answers no; Retry asks for the permission, and its grant answers yes.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        val permissionBody = activity.getString(edu.sfsu.m.R.string.location_perm_body)
        client.onGeolocationPermissionsShowPrompt(BASE, page)
        waitFor { dialogWith(permissionBody) }!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor { answers.takeIf { it.size == 2 } }
        client.onGeolocationPermissionsShowPrompt(BASE, page)
        waitFor { dialogWith(permissionBody) }!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val request = shadowOf(activity).lastRequestedPermission!!
        locationOn()
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertEquals(listOf(false, false, true), waitFor { answers.takeIf { it.size == 3 } })
    }

    @Test
    fun siteSwitchLinkThenResetServer() {
        val activity = start()
        waitFor { asked.firstOrNull { it.startsWith("/tordelor/sites.json") } }
        assertTrue(tap(shownWebView(activity)!!, "$BASE/downtown/home?_renvitro_type=site&_renvitro_siteswitch=downtown"))
        assertNotNull(asked.toString(), waitFor { asked.firstOrNull { it.startsWith("/downtown/tordelor/hello.json") } })
        assertNotNull(asked.toString(), waitFor { asked.firstOrNull { it.startsWith("/downtown/home") } })
        val before = asked.size
        assertTrue(tap(waitFor { shownWebView(activity) }!!, "kgonative://resetserver"))
        assertNotNull(asked.toString(), waitFor { asked.drop(before).firstOrNull { it.startsWith("/tordelor/hello.json") } })
        assertNotNull(asked.toString(), waitFor { asked.drop(before).firstOrNull { it.startsWith("/home?") } })
    }

    @Test
    fun appSwitchLinkLoadsThatAppsHello() {
        val activity = start()
        assertTrue(tap(shownWebView(activity)!!, "$BASE/downtown/?_renvitro_type=app"))
        assertNotNull(asked.toString(), waitFor { asked.firstOrNull { it.startsWith("/downtown/tordelor/hello.json") } })
        assertNotNull(asked.toString(), waitFor { asked.firstOrNull { it.startsWith("/downtown/home") } })
    }

    private fun dialogWith(message: String): AlertDialog? =
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().firstOrNull { it.isShowing && it.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString() == message }

    private fun start(): TordelorContentActivity = startApp().get()
}
