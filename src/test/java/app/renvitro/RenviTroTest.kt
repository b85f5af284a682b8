package app.renvitro

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RenviTroTest {
    /** As the application sets them: the app (current) URL, the site's base URL, the app id. */
    @Before
    fun init() {
        RenviTroCreator.getAppUrl = { "https://site.example.edu/campus/home" }
        RenviTroCreator.getBaseUrl = { "https://site.example.edu/campus" }
        RenviTroCreator.getApplicationId = { "edu.sfsu.m" }
    }

    @After
    fun reset() {
        RenviTroCreator.getAppUrl = null
        RenviTroCreator.getBaseUrl = null
        RenviTroCreator.getApplicationId = null
    }

    private fun create(url: String) = RenviTroCreator.create(url)!!

    private fun type(url: String) = create(url).type

    @Test
    fun linksAreTypedByBaseUrlSchemeOrQuery() {
        assertEquals("web", type("https://site.example.edu/campus/news"))
        assertEquals("external", type("https://site.example.edu/elsewhere"))
        assertEquals("external", type("https://other.example.com/campus/news"))
        assertEquals("email", type("mailto:help@example.edu"))
        assertEquals("phone", type("tel:5551234"))
        assertEquals("api", type("https://other.example.com/data?_renvitro_type=api"))
    }

    @Test
    fun appSchemeAndKgoLinksAreTypedByTheirHost() {
        assertEquals("site", type("kgo://site?_renvitro_siteswitch=north"))
        assertEquals("app", type("edu.sfsu.m://app/other"))
        assertEquals("sms", type("kgo://sms?body=hi"))
        // A blank host leaves the type to _renvitro_type; a host that is no known type gives web.
        assertEquals("email", type("edu.sfsu.m:///compose?_renvitro_type=email"))
        assertEquals("web", type("kgo://calendar/today"))
    }

    @Test
    fun webAndApiLinksAreRebasedOnTheBaseUrl() {
        assertEquals(
            "https://site.example.edu/campus/news/today?x=1&_renvitro_type=web",
            create("kgo://web/news/today?x=1").absoluteUrl,
        )
        assertEquals(
            "https://site.example.edu/campus/tordelor/hello.json?_renvitro_type=api",
            create("edu.sfsu.m://api/tordelor/hello.json").absoluteUrl,
        )
        // Other types keep their own URL.
        assertEquals(
            "kgo://site?_renvitro_siteswitch=north&_renvitro_type=site",
            create("kgo://site?_renvitro_siteswitch=north").absoluteUrl,
        )
        // A relative link is resolved against the app URL first.
        assertEquals(
            "https://site.example.edu/campus/events?_renvitro_type=web",
            create("events").absoluteUrl,
        )
    }

    @Test
    fun rebuiltLinksKeepTheirWholeText() {
        // "_current" on the app's host stands for the site's base path, with nothing of it left over.
        assertEquals("https://site.example.edu/campus?_renvitro_type=web", create("https://site.example.edu/_current").absoluteUrl)
        // A bare name has the query put back together, its encoded characters kept encoded.
        assertEquals("https://other.example.com/p?flag&q=a%26b", create("https://other.example.com/p?flag&q=a%26b").externalUrl)
    }

    @Test
    fun reservedParametersStayInternal() {
        val link = create(
            "https://other.example.com/form?a=1&_renvitro_nativebrowser=internal&_kgologin_action=login" +
                "&_kgologin_state=s&_renvitro_lat=37.7&_renvitro_lon=-122.4&_renvitro_capabilities=gps",
        )
        assertEquals(
            setOf("_renvitro_nativebrowser", "_kgologin_action", "_renvitro_type"),
            link.allParameters.keys,
        )
        assertEquals("internal", link.getParameter("_renvitro_nativebrowser"))
        // An outbound link leaves them out of the URL it opens; the lat, lon, capabilities and
        // state ones are sent.
        assertEquals(
            "https://other.example.com/form?a=1&_kgologin_state=s&_renvitro_lat=37.7" +
                "&_renvitro_lon=-122.4&_renvitro_capabilities=gps",
            link.externalUrl,
        )
    }

    @Test
    fun createNeedsTheUrlSuppliersAndGivesNullForNoLink() {
        assertNull(RenviTroCreator.create(null))
        assertNull(RenviTroCreator.create(" "))
        RenviTroCreator.getBaseUrl = null
        assertThrows(Exception::class.java) { RenviTroCreator.create("https://site.example.edu") }
    }
}
