/*
 * Parses URL query strings into name/value entries, with a custom unescape that decodes a run of
 * adjacent percent-escapes as one UTF-8 sequence, so multi-byte characters survive. parseQuery
 * splits the query on '&' and passes each part either straight to addSanitizedEntry or to
 * parseEntry, and unescape is applied along those paths.
 */
package app.renvitro

import android.net.UrlQuerySanitizer
import java.net.URLDecoder
import java.util.StringTokenizer
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Query sanitizer whose [unescape] decodes runs of consecutive percent-escapes together as UTF-8.
 */
class KgoQuerySanitizer : UrlQuerySanitizer() {
    /**
     * Parses a query
     *
     * @param query the query part of a URL, as a String.
     */
    override fun parseQuery(query: String) {
        // Drop entries from any earlier parse so only this query's pairs remain.
        clear()
        val tokenizer = StringTokenizer(query, "&")
        while (tokenizer.hasMoreElements()) {
            val attr = tokenizer.nextToken()
            if (attr.isNotEmpty()) {
                val pos = attr.indexOf('=')
                if (pos < 0) {
                    // A token without '=' such as "flag" is stored under its unescaped name with a
                    // null value.
                    addSanitizedEntry(unescape(attr), null)
                } else {
                    // Splitting at the first '=' means "a=b=c" yields name "a" and value "b=c".
                    val name: String = attr.substring(0, pos)
                    val value: String = attr.substring(pos + 1)
                    parseEntry(name, value)
                }
            }
        }
    }

    override fun unescape(string: String): String {
        val matcher: Matcher = Pattern.compile("[+%]").matcher(string)
        // With no '+' or '%' the input is returned as is.
        if (!matcher.find()) return string
        var first: Int = matcher.start()
        val stringLength: Int = string.length
        val builder = StringBuilder(stringLength)
        builder.append(string.substring(0, first))
        while (first < stringLength) {
            when (val c: String = string[first].toString()) {
                "+" -> builder.append(' ')
                "%" -> {
                    // A '%' needs two characters after it, so a trailing "%4" is copied literally.
                    if (first + 2 < stringLength) {
                        // Collect the run of consecutive %XX escapes and decode them together as UTF-8.
                        val encodedChars: String = string.substring(first)
                        var subString = ""
                        // Walks in steps of three from this '%', stopping at the first spot that
                        // is not '%' plus two hex digits.
                        for (i in encodedChars.indices.step(3)) {
                            if (i + 2 < encodedChars.length && encodedChars[i] == '%' &&
                                isHexDigit(encodedChars[i + 1]) &&
                                isHexDigit(encodedChars[i + 2])
                            ) {
                                subString += "%" + encodedChars[i + 1] + encodedChars[i + 2]
                            } else {
                                break
                            }
                        }
                        val nextEncodedSubstring: String? = subString.takeIf { it.isNotEmpty() }
                        if (nextEncodedSubstring == null) {
                            // A '%' not followed by hex digits is kept literally.
                            builder.append(c)
                        } else {
                            val decoded: String =
                                URLDecoder.decode(nextEncodedSubstring, "UTF-8")
                            builder.append(decoded)
                            // For "a%C3%A9+b" the run "%C3%A9" (length 6) decodes to "é", and
                            // first moves ahead 5, so the increment below lands on '+'.
                            first += nextEncodedSubstring.length - 1
                        }
                    } else {
                        builder.append(c)
                    }
                }
                else -> {
                    builder.append(c)
                }
            }
            first++
        }
        return builder.toString()
    }
}
