package welbemex.tordelor

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import welbemex.tordelor.application.TordelorApplication
import welbemex.tordelor.content.TordelorContentActivity
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's own navigation from the start against the stand-in site: hello's tabs in the bottom bar,
 * menus.json's navigation menu in the drawer (links, site search, footer), its user menu in a popup
 * opened from the toolbar, and siteconfig.json's theme on the toolbar. Served on port 8080 as in
 * NavigationTest.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TordelorApplication::class)
class MenuTest {
    companion object {
        /**
         * Assertions build their expected URLs from this address, so the server must answer on
         * port 8080.
         */
        private const val BASE = "http://127.0.0.1:8080"
        /**
         * Replaced in serveSite by the started server; the initial instance only gives the field a
         * value before then.
         */
        private var server = MockWebServer()
        /**
         * A copy-on-write list because the dispatcher appends from MockWebServer's threads while
         * the test thread reads and clears it.
         */
        private val paths: MutableList<String> = CopyOnWriteArrayList()

        /** When set, the body served for menus.json instead of the stand-in's file. */
        @Volatile
        private var menus: String? = null

        @JvmStatic
        @BeforeClass
        fun serveSite() {
            val site = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    // The whole path including its query is recorded, which the search test needs
                    // to check the encoded query string.
                    paths += request.path!!
                    // Only the last path segment picks the file, so a path ending in
                    // /data/menus.json serves menus.json.
                    val name = request.requestUrl!!.encodedPath.substringAfterLast('/')
                    // With menus set, the menus.json body is replaced and every {hash:menus.json}
                    // placeholder in any served file becomes no-sections. With menus null, the
                    // replace writes the placeholder back unchanged.
                    return siteFile(name, text = { text ->
                        (menus?.takeIf { name == "menus.json" } ?: text)
                            // Other menus have another hash, as the site would send.
                            .replace("{hash:menus.json}", if (menus != null) "no-sections" else "{hash:menus.json}")
                    })
                }
            }
            // Assigned once here and shut down in stopSite, so every test talks to this one
            // server.
            server = startServer(site)
        }

        /** The app, started against a site whose navigation menu has no sections. */
        class NoSectionsApp : TordelorApplication() {
            /**
             * attachBaseContext runs before the application's onCreate, so the empty-sections body
             * is already in place when the app first requests menus.json.
             */
            override fun attachBaseContext(base: android.content.Context) {
                // The file is read relative to the test's working directory. The lazy [\s\S]*?
                // stops at the first ]} followed by optional whitespace and ], so only the
                // sections array from the section with id main to its close becomes an empty
                // array, and the rest of the file is kept.
                menus = File("stubs/site/data/menus.json").readText().replace(Regex("\"sections\": \\[\\s*\\{\"id\": \"main\"[\\s\\S]*?\\]\\}\\s*\\]"), "\"sections\": []")
                super.attachBaseContext(base)
            }
        }

        @JvmStatic
        @AfterClass
        fun stopSite() = server.shutdown()
    }

    @After
    fun serveStandInMenus() {
        menus = null
        paths.clear()
    }

    @Test
    fun tabsShowHelloTabsAndSelectingOneLoadsItsRootAgainItResetsIt() {
        val activity = start()
        // single() fails the test if the window holds no bottom bar or more than one.
        val tabs = views(activity.window.decorView).filterIsInstance<BottomNavigationView>().single()
        // Titles are read in menu order, so the comparison checks order as well as names.
        val titles = (0 until tabs.menu.size()).map { tabs.menu.getItem(it).title.toString() }
        assertEquals(listOf("Home", "News", "Messages"), titles)

        // Index 2 is the third tab, Messages.
        tabs.selectedItemId = tabs.menu.getItem(2).itemId
        assertNotNull(waitFor { shownWebView(activity)?.takeIf { page(it).contains("<h1>Messages") } })
        // The Map page is opened from inside the Messages tab, so it is pushed onto that tab's
        // stack.
        assertTrue(tap(shownWebView(activity)!!, "$BASE/map"))
        assertNotNull(waitFor { shownWebView(activity)?.takeIf { page(it).contains("<h1>Map") } })

        // Another tab and back: the tab's stack is kept; the selected tab again: back to its root.
        tabs.selectedItemId = tabs.menu.getItem(0).itemId
        assertNotNull(waitFor { shownWebView(activity)?.takeIf { page(it).contains("<h1>Home") } })
        tabs.selectedItemId = tabs.menu.getItem(2).itemId
        assertNotNull(waitFor { shownWebView(activity)?.takeIf { page(it).contains("<h1>Map") } })
        tabs.selectedItemId = tabs.menu.getItem(2).itemId
        assertNotNull(waitFor { shownWebView(activity)?.takeIf { page(it).contains("<h1>Messages") } })
        // The block yields true only once back() is false, so waitFor keeps polling until the
        // toolbar no longer shows the back description.
        assertEquals("no back on the root", true, waitFor { (!back(activity)).takeIf { it } })
    }

    @Test
    fun drawerListsTheSectionsAndALinkOpensItsPage() {
        val activity = start()
        val drawer = openDrawer(activity)
        val list = views(drawer).filterIsInstance<RecyclerView>().single()
        // Polls until Campus map appears among the list's texts; on a timeout the assertion
        // message shows what was listed instead.
        val shown = waitFor { texts(list).takeIf { "Campus map" in it } }
        assertNotNull(texts(list).toString(), shown)
        // Section headings, links and footer text from menus.json must all be present, in any
        // order.
        assertTrue(shown.toString(), shown!!.containsAll(listOf("Explore", "Home", "News", "What is new", "Stand-in site")))

        // row climbs from the Campus map label to its nearest clickable ancestor, so the click
        // reaches the row's listener.
        row(list, "Campus map").performClick()
        assertNotNull(paths.toString(), waitFor { shownWebView(activity)?.takeIf { page(it).contains("<h1>Map") } })
        // isOpen advances the looper on each poll, which lets the closing slide run to its end.
        assertNotNull("drawer closed", waitFor { drawer.takeIf { !isOpen(it) } })
    }

    @Test
    fun siteSearchOpensTheSearchUrlWithTheQuery() {
        val activity = start()
        val drawer = openDrawer(activity)
        // The SearchView is looked up by polling, so it may appear after the drawer opens.
        val search = waitFor { views(drawer).filterIsInstance<SearchView>().firstOrNull() }
        assertNotNull(search)
        // Passing true submits the query, which fires the SearchView's submit listener.
        search!!.setQuery("library hours", true)
        assertNotNull(paths.toString(), waitFor { paths.firstOrNull { it.startsWith("/search?") } })
        // The space must be percent-encoded as %20, not +, and q must be the first parameter.
        assertTrue(paths.toString(), paths.first { it.startsWith("/search?") }.startsWith("/search?q=library%20hours"))
        assertNotNull(waitFor { shownWebView(activity)?.takeIf { page(it).contains("<h1>Search") } })
    }

    @Test
    fun userMenuOpensALinkOpensItsPageAndCloseClosesIt() {
        val activity = start()
        var popup = openUserMenu(activity)
        val menu = popup.contentView
        assertTrue(texts(menu).toString(), texts(menu).containsAll(listOf("Account", "Sign in", "Settings", "My messages")))
        // The close row carries no visible text; row finds it by its content description.
        row(menu, "Close account menu").performClick()
        assertFalse("closed", popup.isShowing)

        // A fresh popup is opened, because the one just closed is no longer showing.
        popup = openUserMenu(activity)
        row(popup.contentView, "My messages").performClick()
        assertFalse("closed", popup.isShowing)
        assertNotNull(paths.toString(), waitFor { shownWebView(activity)?.takeIf { page(it).contains("<h1>Messages") } })
    }

    @Test
    fun siteConfigColourReachesTheToolbar() {
        val activity = start()
        // The block stays null until the toolbar background is a ColorDrawable of exactly that
        // colour, so a different drawable or colour keeps waitFor polling.
        val colour = waitFor {
            ((toolbar(activity)?.background as? ColorDrawable)?.color)?.takeIf { it == 0xFF1F3A5F.toInt() }
        }
        assertEquals(0xFF1F3A5F.toInt(), colour)
    }

    @Test
    @Config(application = NoSectionsApp::class)
    fun menuWithoutSectionsLeavesTheDrawerDisabled() {
        val activity = start()
        // Waits until menus.json has been requested before polling the toolbar, so the checks
        // don't run before the menu is fetched.
        assertNotNull(waitFor { paths.firstOrNull { it.contains("/menus.json") } })
        assertEquals("no drawer button", true, waitFor { (toolbar(activity)?.navigationIcon == null).takeIf { it } })
        val drawer = activity.findViewById<DrawerLayout>(edu.sfsu.m.R.id.drawer_layout)
        // Locked closed on the start edge means the drawer can't be opened by a swipe either.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(android.view.Gravity.START))
    }

    /**
     * Waits for the toolbar to have a navigation icon and clicks the first ImageButton inside the
     * toolbar. It then waits until the drawer reports open and returns it.
     */
    private fun openDrawer(activity: TordelorContentActivity): DrawerLayout {
        val button = waitFor { toolbar(activity)?.takeIf { it.navigationIcon != null } }
        assertNotNull("drawer button", button)
        // The toolbar's navigation button is taken to be its first ImageButton.
        views(button!!).first { it is android.widget.ImageButton }.performClick()
        val drawer = activity.findViewById<DrawerLayout>(edu.sfsu.m.R.id.drawer_layout)
        assertNotNull("drawer open", waitFor { drawer.takeIf { isOpen(it) } })
        return drawer
    }

    /**
     * Waits for the toolbar's menu to hold an item, checks that the first item is the account
     * menu, and fires it through performIdentifierAction. It returns the latest popup Robolectric
     * recorded for the application once that popup is showing.
     */
    private fun openUserMenu(activity: TordelorContentActivity): android.widget.PopupWindow {
        val item = waitFor { toolbar(activity)?.menu?.takeIf { it.size() > 0 }?.getItem(0) }
        assertNotNull("user menu item", item)
        assertEquals("Open account menu", item!!.title.toString())
        toolbar(activity)!!.menu.performIdentifierAction(item.itemId, 0)
        val popup = waitFor { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing } }
        assertNotNull("user menu shown", popup)
        // Every view in the popup is measured with unspecified specs before the caller looks for
        // rows in it.
        views(popup!!.contentView).forEach { it.measure(0, 0) }
        return popup
    }

    /** The clickable row showing [text] (or described by it). */
    private fun row(root: View, text: String): View {
        // The first view in walk order whose TextView text or content description equals text;
        // first() fails the test if none matches.
        val label = views(root).first { (it as? TextView)?.text?.toString() == text || it.contentDescription?.toString() == text }
        // Walks from the label up through its parents to the first view with a click listener; the
        // label itself counts if it has one.
        return generateSequence<View>(label) { it.parent as? View }.first { it.hasOnClickListeners() }
    }

    /**
     * Empty texts are dropped, so blank labels don't appear in failure messages.
     */
    private fun texts(root: View): List<String> =
        views(root).filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotEmpty() }

    /**
     * The homeShown block recognises the Home page by its h1 in the shown WebView.
     */
    private fun start(): TordelorContentActivity =
        startApp(homeShown = { activity -> shownWebView(activity)?.takeIf { page(it).contains("<h1>Home") } }).get()

    /** The drawer slides over the frames of the main looper's clock, each drawn frame a step. */
    private fun isOpen(drawer: DrawerLayout): Boolean {
        // Each call advances the main looper's clock by 100 ms, so repeated polls let the slide
        // finish. computeScroll then applies the drawer's scroller position before the open state
        // is read.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
        drawer.computeScroll()
        return drawer.isDrawerOpen(android.view.Gravity.START)
    }

    /**
     * The navigation button's content description is the browser_back string only while a pushed
     * page is shown.
     */
    private fun back(activity: TordelorContentActivity): Boolean =
        toolbar(activity)?.navigationContentDescription == activity.getString(edu.sfsu.m.R.string.browser_back)

    /**
     * Only a shown toolbar counts, so a hidden one elsewhere in the hierarchy is skipped; returns
     * null while none is shown.
     */
    private fun toolbar(activity: TordelorContentActivity): Toolbar? =
        views(activity.window.decorView).filterIsInstance<Toolbar>().firstOrNull { it.isShown }
}
