/*
 * Checks KgoQuerySanitizer's query parsing with the settings a link uses, and its unescaping of
 * malformed escapes.
 */
package app.renvitro

import android.net.UrlQuerySanitizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KgoQuerySanitizerTest {
    /** Configured as ImmutableRenviTroImpl configures it for a link's query. */
    private fun parse(query: String) = KgoQuerySanitizer().apply {
        setAllowUnregisteredParamaters(true)
        // Unregistered names are accepted, and their values keep every character but NUL, so a
        // decoded "a=b=" survives.
        unregisteredParameterValueSanitizer = UrlQuerySanitizer.getAllButNulLegal()
        parseQuery(query)
    }

    @Test
    fun linkQueryDecodesUtf8RunsPlusAndBareNames() {
        val q = parse("_renvitro_type=internal&&title=%C3%A9t%C3%A9+x&url=a%3Db%3D&flag")
        assertEquals("internal", q.getValue("_renvitro_type"))
        assertEquals("été x", q.getValue("title"))
        assertEquals("a=b=", q.getValue("url"))
        // The empty pair from "&&" is skipped, and the bare name "flag" parses with no value.
        assertNull(q.getValue("flag"))
    }

    @Test
    fun brokenEscapesAreKeptLiterally() {
        val s = KgoQuerySanitizer()
        assertEquals("100%", s.unescape("100%"))
        // "%zz" has no hex digits and stays as written, "+" becomes a space, and %C3%A9 decodes as
        // two UTF-8 bytes to é.
        assertEquals("%zz é", s.unescape("%zz+%C3%A9"))
        assertEquals("plain", s.unescape("plain"))
    }
}
