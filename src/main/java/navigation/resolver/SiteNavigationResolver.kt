/*
 * Handles the "site" parent. It always returns index 1, right after the first back stack page,
 * whatever the request or stack.
 */
package navigation.resolver

import app.content.ContentConfigHolder

internal class SiteNavigationResolver : NavigationResolver {
    override fun supports(navigationParent: String): Boolean = navigationParent == "site"

    override fun resolveIndex(
        contentRequest: ContentConfigHolder,
        navigationParent: String,
        backStack: List<ContentConfigHolder>
    ): Int = 1
}
