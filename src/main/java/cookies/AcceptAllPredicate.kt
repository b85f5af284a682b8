package cookies

import okhttp3.Cookie
import okhttp3.HttpUrl

/**
 * Predicate that keeps every cookie.
 */
object AcceptAllPredicate : (HttpUrl, Cookie) -> Boolean {

    /**
     * Lets clearAllCookiesExcept keep every saved cookie of its URLs.
     */
    override operator fun invoke(url: HttpUrl, cookie: Cookie) = true
}
