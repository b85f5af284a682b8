package app.web

import java.net.URLEncoder

/**
 * Appends the given data using the format of application/x-www-form-urlencoded
 */
internal class FormUrlEncodedAppender(private val builder: StringBuilder) :
    Function3<Int, String, String, Unit> {

    /**
     * Both the key and the value are URL-encoded. Index 1, key "q", value "a b"
     * appends "&q=a+b".
     */
    override fun invoke(index: Int, key: String, value: String) {
        val encodedKey = URLEncoder.encode(value, "utf-8")
        builder
            .apply {
                // Indices must start at 0 so that only the first pair has no "&".
                if (index > 0) {
                    append("&")
                }
            }
            .append("${URLEncoder.encode(key, "utf-8")}=$encodedKey")
    }
}
