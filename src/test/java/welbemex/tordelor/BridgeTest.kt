package welbemex.tordelor

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.provider.CalendarContract
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import welbemex.tordelor.activity.ModuleActivity
import welbemex.tordelor.application.TordelorApplication
import welbemex.tordelor.content.TordelorContentActivity

/**
 * The page's bridge calls, handed by the page's WebView client to the app's own route chain once
 * the home page has loaded; the answers come back as the page's nativeAPICallback.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TordelorApplication::class)
class BridgeTest {
    companion object {
        /**
         * The site is shared by every test in the class: it starts once before the first test and
         * stops after the last.
         */
        @JvmStatic @BeforeClass fun serveSite() = StartTest.serveSite()
        @JvmStatic @AfterClass fun stopSite() = StartTest.stopSite()
    }

    private lateinit var activity: TordelorContentActivity
    private lateinit var webView: WebView

    @Before
    fun start() {
        val launcher = Robolectric.buildActivity(ModuleActivity::class.java).setup().get()
        activity = Robolectric.buildActivity(TordelorContentActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        // Waiting for loaded data rather than just a WebView makes each test start only after the
        // home page has loaded; both lateinit fields are set here.
        webView = until { find(activity.window.decorView)?.takeIf { shadowOf(it).lastLoadDataWithBaseURL != null } }
    }

    @Test
    fun dialogAlertAnswersTheButtonPressed() {
        assertTrue(call("kgobridge://dialog/alert?statusCallback=7&title=Leave&message=Sure&cancelButtonTitle=Stay&destructiveButtonTitle=Go"))
        val dialog = until { dialog("Sure") }
        assertEquals("Stay", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        // The positive button carries destructiveButtonTitle ("Go") and the negative one
        // cancelButtonTitle ("Stay"), so pressing positive answers "destructive".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // An answer has the form nativeAPICallback(id, error, result); here the error is null and
        // the result is JSON.
        assertEquals("tordelor.nativeAPICallback(7, null, {\"button\":\"destructive\"})", until { answer(7) })
        assertFalse(dialog.isShowing)
    }

    @Test
    fun dialogActionWithTitlesAndNoMessageListsThemAndAnswersTheIndex() {
        assertTrue(call("kgobridge://dialog/action?statusCallback=6&title=Pick&otherButtonTitles=Red,Blue"))
        // The action dialog has no message for dialog() to match, so it is found by its two-item
        // list instead.
        val dialog = until { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().firstOrNull { it.isShowing && it.listView?.adapter?.count == 2 } }
        assertEquals("Pick", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        assertFalse("no message", dialog.findViewById<TextView>(android.R.id.message)?.isShown == true)
        val list = dialog.listView
        // Clicking position 1 ("Blue") answers index 1, so indexes count from zero.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1L)
        assertEquals("tordelor.nativeAPICallback(6, null, {\"button\":1})", until { answer(6) })
    }

    @Test
    fun calendarAddStartsTheInsertIntentAndAnswersAdded() {
        // start and end are in seconds and the intent holds milliseconds, so 90 becomes 90_000.
        // allday=1 becomes true, and the description and url are joined by a blank line.
        call("kgobridge://calendar/add?statusCallback=8&title=Exam&location=Hall&start=90&end=120&allday=1&description=Bring%20pens&url=http://x/e")
        // The first screen may have asked for the notification permission before.
        val started = until { shadowOf(activity).nextStartedActivityForResult?.takeIf { it.intent.action == Intent.ACTION_INSERT } }
        val intent = started.intent
        assertEquals(88, started.requestCode)
        assertEquals(Intent.ACTION_INSERT, intent.action)
        assertEquals(CalendarContract.Events.CONTENT_URI, intent.data)
        assertEquals("Exam", intent.getStringExtra(CalendarContract.Events.TITLE))
        assertEquals("Hall", intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION))
        assertEquals(90_000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        assertEquals(120_000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
        assertTrue(intent.getBooleanExtra(CalendarContract.Events.ALL_DAY, false))
        assertEquals("Bring pens\n\nhttp://x/e", intent.getStringExtra(CalendarContract.Events.DESCRIPTION))
        // The calendar returning RESULT_OK is what leads to the added:true answer.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, Intent())
        assertEquals("tordelor.nativeAPICallback(8, null, {\"added\":true})", until { answer(8) })
    }

    @Test
    fun shareOffersThePagesLinkAndWithoutOneSharesNothing() {
        // _nativeAPI carries URL-encoded JSON whose shareURL becomes the shared text inside the
        // chooser.
        assertTrue(call("kgobridge://dialog/share?statusCallback=5&_nativeAPI=%7B%22shareURL%22%3A%22http%3A%2F%2Fx%2Fe%22%7D"))
        val chooser = until { shadowOf(activity).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER } }
        assertEquals("http://x/e", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        val failures = mutableListOf<Throwable>()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // Failures are collected instead of crashing the run; the finally block restores the
        // previous handler so later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> failures += e }
        try {
            assertTrue(call("kgobridge://dialog/share?statusCallback=5"))
            // The plugin runs on the main looper; a failure would reach the handler from its launch.
            repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
        // No failure and no chooser together show that a share without a shareURL ends quietly.
        assertEquals(emptyList<Throwable>(), failures)
        // Only a share counts: the app's own permission requests may start at any time.
        assertEquals(null, generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER })
    }

    @Test
    fun pageStateChangeFetchesTheChangedApiAgain() {
        // Waits for the first siteconfig.json fetch so both counts start from a loaded page.
        val siteConfigs = until { fetched("siteconfig.json").takeIf { it > 0 } }
        val menus = fetched("menus.json")
        assertTrue(call("kgobridge://page/statechange?siteConfigAPIState=changed"))
        // until needs a non-null value, so takeIf turns false into null and polling continues
        // until the count grows.
        until { (fetched("siteconfig.json") > siteConfigs).takeIf { it } }
        // Only the API whose hash changed is fetched again.
        assertEquals(menus, fetched("menus.json"))
    }

    @Test
    fun unknownPluginAndMissingStatusCallbackTakeTheErrorPaths() {
        // An unknown plugin still returns true and answers with code 404. The message is the host
        // and path, with the slash escaped as \/ in the JSON.
        assertTrue(call("kgobridge://nosuch/thing?statusCallback=9"))
        assertEquals(
            "tordelor.nativeAPICallback(9, {\"code\":404,\"title\":\"The page asked for something the app could not do.\",\"message\":\"nosuch\\/thing\"}, null)",
            until { answer(9) }
        )
        // Without a statusCallback the plugin cannot be built: the launched work fails and nothing answers.
        val failures = mutableListOf<Throwable>()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> failures += e }
        try {
            assertTrue(call("kgobridge://dialog/alert?message=Lost"))
            assertTrue(until { failures.firstOrNull() } is NumberFormatException)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
        // No dialog shows "Lost", so the alert was never opened.
        assertEquals(null, dialog("Lost"))
    }

    /** Hands the URL to the page's WebView client as the page opening it would. */
    private fun call(url: String): Boolean = tap(webView, url)

    /** The app's alert showing the message, if one is up (the app may show others, e.g. its locate-site prompt). */
    private fun dialog(message: String): AlertDialog? = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .firstOrNull { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text == message }

    /**
     * Counts every request recorded so far whose path ends in the name, including those made while
     * the home page loaded.
     */
    private fun fetched(name: String) = StartTest.paths.count { it.endsWith("/$name") }

    /**
     * Only the last evaluated script is checked, so an answer replaced by a later script is not
     * seen; the id prefix keeps other callbacks from matching.
     */
    private fun answer(id: Int): String? =
        shadowOf(webView).lastEvaluatedJavascript?.takeIf { it.startsWith("tordelor.nativeAPICallback($id,") }

    /**
     * Idles the main looper before each check and returns the first non-null value. After 20
     * seconds it throws an AssertionError showing the last script the page ran.
     */
    private fun <T : Any> until(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            value()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out; page last ran " + shadowOf(webView).lastEvaluatedJavascript)
    }

    /**
     * Depth-first in tree order, and unlike a visibility-aware search it returns the first WebView
     * whether or not it is shown.
     */
    private fun find(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }
}
