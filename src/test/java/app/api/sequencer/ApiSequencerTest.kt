/*
 * Runs ApiSequencer under Robolectric against a MockWebServer that serves JSON files from
 * stubs/site/data, with the server's URL put in place of "{base}" and the shared hash fields
 * written into every body. Tests start the sequencer, emit hello requests into it, poll its state
 * flows with await and compare how often each file was fetched through settledCounts. start must
 * run before any sequencer is built, since it sets NativeError.resources and the RenviTroCreator
 * URL hooks that stop clears again. Errors handed to the runner's and sequencer's callbacks
 * collect in errors, so a test can check that none occurred.
 */
package app.api.sequencer

import android.content.Context
import android.os.Bundle
import app.auth.HttpRequestParams
import app.auth.LaunchUrlStore
import app.auth.ResponseFetcher
import app.renvitro.RenviTroCreator
import app.resources.ResourceProvider
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import error.NativeError
import error.ServerError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import location.LocationException
import location.LocationProvider
import location.LocationProviderLocationRepository
import location.LocationResult
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Collections

/** The sequencer against the stand-in site's data files, served by MockWebServer. */
@RunWith(RobolectricTestRunner::class)
class ApiSequencerTest {
    private val server = MockWebServer()
    /**
     * The last path segment of every request the server received, in arrival order; it is
     * synchronized because the dispatcher appends from the server's threads while the test thread
     * reads.
     */
    private val paths = Collections.synchronizedList(mutableListOf<String>())
    /**
     * Exceptions given to the error callbacks of ApiRequestRunner and ApiSequencer.
     */
    private val errors = Collections.synchronizedList(mutableListOf<Throwable>())
    /** The hashes every response carries, and bodies served in place of a data file. */
    private val hashes = mutableMapOf(
        "stateHash" to "s1", "deployHash" to "d1", "navigationMenuAPIHash" to "m1",
        "userMenuAPIHash" to "m1", "siteConfigAPIHash" to "c1",
    )
    /**
     * File name to a raw body served in place of that file, as it stands and without the hash
     * fields.
     */
    private val overrides = mutableMapOf<String, String>()
    /**
     * A SupervisorJob keeps one failing child from cancelling the sequencer's other work; stop
     * cancels the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private lateinit var context: Context
    private lateinit var base: String

    @Before
    fun start() {
        context = RuntimeEnvironment.getApplication()
        NativeError.resources = context.resources
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Only the last segment is used, so a file is found by its name whatever path
                // leads to it.
                val name = request.requestUrl!!.pathSegments.last()
                paths += name
                overrides[name]?.let { return MockResponse().setBody(it) }
                val file = File("stubs/site/data/$name")
                if (!file.exists()) return MockResponse().setResponseCode(404)
                // base is read when a request arrives, after start has set it, so links in the
                // data point back at this server.
                val json = ObjectMapper().readTree(file.readText().replace("{base}", base)) as ObjectNode
                // hashes is locked because the test thread changes it while a server thread reads
                // it; every response, not only hello.json, gets the current values.
                synchronized(hashes) { hashes.forEach { (k, v) -> json.put(k, v) } }
                return MockResponse().setBody(json.toString())
            }
        }
        server.start()
        // The trailing slash is dropped so that "$base/home" has a single slash.
        base = server.url("/campus").toString().removeSuffix("/")
        RenviTroCreator.getAppUrl = { base }
        RenviTroCreator.getBaseUrl = { base }
        RenviTroCreator.getApplicationId = { "edu.sfsu.m" }
    }

    @After
    fun stop() {
        // The scope is cancelled first so the sequencer's coroutines stop before the server they
        // fetch from shuts down.
        scope.cancel()
        server.shutdown()
        RenviTroCreator.getAppUrl = null
        RenviTroCreator.getBaseUrl = null
        RenviTroCreator.getApplicationId = null
    }

    private val client = OkHttpClient()

    /**
     * Fetches with a plain OkHttpClient on the IO dispatcher, using only the URL of the request
     * params.
     */
    private val fetcher = object : ResponseFetcher {
        override suspend fun fetchResponse(params: HttpRequestParams): Response =
            withContext(Dispatchers.IO) { client.newCall(Request.Builder().url(params.requestUrl).build()).execute() }
    }

    private fun sequencer(helloRequests: MutableSharedFlow<LocateSiteApiRequestBase> = MutableSharedFlow()): ApiSequencer {
        val prefs = context.getSharedPreferences("api", 0)
        // The launch URL store starts with the server's URL under "TordelorURL".
        val launch = LaunchUrlStore(Bundle().apply { putString("TordelorURL", base) }, prefs)
        // The only location update is an unknown-location error, so no position is ever available.
        val noLocation = object : LocationProvider {
            override fun getLocationUpdates(config: location.LocationRequestConfig) =
                flowOf<LocationResult>(LocationResult.LocationEvent(LocationException.UnknownLocationError))
        }
        return ApiSequencer(
            context, scope, ResourceProvider(context), ApiRequestRunner(fetcher, { e, _ -> errors += e }),
            noLocation, launch, emptyFlow(), helloRequests, emptyFlow(),
            { config, age -> LocationProviderLocationRepository(noLocation, config, age, System::currentTimeMillis) { prefs } },
            { e, _ -> errors += e }, { SharedPreferencesStore { prefs } }, emptyFlow(),
        )
    }

    /**
     * Calls what every 20 ms until it gives a non-null value and returns that value; the test
     * fails with a timeout after 10 seconds.
     */
    private fun <T> await(what: () -> T?): T = runBlocking {
        withTimeout(10_000) {
            var value = what()
            while (value == null) { delay(20); value = what() }
            value
        }
    }

    /** Waits until nothing more is asked for, then gives how often each file was. */
    private fun settledCounts(): Map<String, Int> {
        // Sleeps 500 ms at a time until the number of recorded paths is the same on two checks in
        // a row, then counts each name.
        var last = -1
        while (last != paths.size) { last = paths.size; Thread.sleep(500) }
        return synchronized(paths) { paths.groupingBy { it }.eachCount() }
    }

    @Test
    fun fetchesHelloThenSiteConfigMenusAndSitesCachesThemAndRefetchesWhatAChangedHashNames() {
        val helloRequests = MutableSharedFlow<LocateSiteApiRequestBase>()
        val api = sequencer(helloRequests)
        val siteConfig = await { api.siteConfig.value }
        val menus = await { api.menus.value }
        val sites = await { api.sites.value }
        assertEquals("$base/home", api.hello.value!!.homeUrl)
        assertNotNull(siteConfig.siteTheme)
        assertNotNull(menus.userMenu)
        assertTrue(sites.sites.isNotEmpty())
        // hello.json has to be fetched before the other files.
        assertEquals("hello.json", paths.first())
        // Each of the four files is fetched exactly once.
        assertEquals(mapOf("hello.json" to 1, "siteconfig.json" to 1, "menus.json" to 1, "sites.json" to 1), settledCounts())
        val prefs = context.getSharedPreferences("api", 0)
        // Each of these responses has been written to the preferences.
        for (key in listOf("generalApiResponseKey", "helloResponseJson", "menusResponseJson", "sitesResponseJson")) {
            assertNotNull(key, prefs.getString(key, null))
        }

        // A new hello naming a changed menus hash fetches the menus again, and nothing else.
        synchronized(hashes) { hashes["navigationMenuAPIHash"] = "m2" }
        runBlocking { helloRequests.emit(HelloApiRequest()) }
        // Waits until the stored general response carries the new menu hash before counting.
        await { (api.generalApiResponse.value as? GeneralApiResult.SuccessResult)?.navigationMenuApiHash?.takeIf { it == "m2" } }
        // Only hello.json and menus.json are fetched again; the site config and sites keep their
        // count of one.
        assertEquals(mapOf("hello.json" to 2, "siteconfig.json" to 1, "menus.json" to 2, "sites.json" to 1), settledCounts())
        assertTrue(errors.isEmpty())

        // A changed deploy hash fetches the sites again; the cache then holds the newest hashes.
        synchronized(hashes) { hashes["deployHash"] = "d2" }
        runBlocking { helloRequests.emit(HelloApiRequest()) }
        // Waits for the second request of sites.json.
        await { paths.count { it == "sites.json" }.takeIf { it == 2 } }
        assertEquals(mapOf("hello.json" to 3, "siteconfig.json" to 1, "menus.json" to 2, "sites.json" to 2), settledCounts())
        // The cached general response now holds the new deploy hash.
        assertTrue(prefs.getString("generalApiResponseKey", null)!!.contains("\"deployHash\":\"d2\""))
    }

    @Test
    fun aFetchFailingOtherwiseThanByIoEndsTheRequestInsteadOfLeavingItWaiting() {
        val failing = object : ResponseFetcher {
            // Every fetch throws an exception that is not an IOException.
            override suspend fun fetchResponse(params: HttpRequestParams): Response = throw IllegalArgumentException(params.requestUrl)
        }
        val requests = ApiRequests(ApiRequestRunner(failing) { e, _ -> errors += e }, scope)
        // A menusRequest that waits instead of rethrowing ends in the timeout, which fails the
        // assertion below.
        val result = runBlocking { withTimeout(10_000) { runCatching { requests.menusRequest(base, null) } } }
        // The thrown exception itself has to come through; the result's text is the failure
        // message.
        assertTrue(result.toString(), result.exceptionOrNull() is IllegalArgumentException)
    }

    @Test
    fun anErrorResponseOrAMalformedBodyGivesAnErrorResultAndNothingElseIsFetched() {
        // An error object is served as hello.json in place of the data file, without hash fields.
        overrides["hello.json"] = """{"error": {"code": 5, "title": "Down", "message": "Back soon"}}"""
        val api = sequencer()
        val error = await { api.generalApiResponse.value as? GeneralApiResult.ErrorResult }.tordelorError
        assertTrue(error is ServerError)
        // The server error takes its code from "code" and its message from "title".
        assertEquals(5, error.code)
        assertEquals("Down", error.message)
        // The hello request has to end as failed instead of staying pending.
        runBlocking { withTimeout(10_000) { api.helloRequestStatus.first { it is FailedResult<*> } } }
        assertNull(api.hello.value)
        // Nothing after hello.json is requested.
        assertEquals(mapOf("hello.json" to 1), settledCounts())

        // A body that is no JSON at all: a native parse error, and the sequencer goes on.
        overrides["hello.json"] = "<html>not json"
        // A second sequencer against the same server and preferences.
        val broken = sequencer()
        val parseError = await {
            (broken.generalApiResponse.value as? GeneralApiResult.ErrorResult)?.tordelorError as? NativeError
        }
        assertEquals(6938, parseError.code)
        // The message is the app's own JSON parse error text, not anything from the body.
        assertEquals(context.getString(edu.sfsu.m.R.string.error_json_parse), parseError.message)
        assertNull(broken.siteConfig.value)
        // The count includes the first sequencer's fetch, so the second one asked for hello.json
        // once and for nothing else.
        assertEquals(mapOf("hello.json" to 2), settledCounts())
    }
}
