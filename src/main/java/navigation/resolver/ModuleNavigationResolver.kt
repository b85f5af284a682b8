/*
 * Handles the "module" parent by mapping the request's externalUrl to a navigation group URL,
 * stripping its query, and passing that as the parent to the next resolver. If any lookup step
 * yields null, it returns a new slot past the end of the back stack.
 */
package navigation.resolver

import android.net.Uri
import app.api.sequencer.SiteConfigApiResponse
import app.content.ContentConfigHolder

internal class ModuleNavigationResolver(
    private val next: NavigationResolver,
    private val getNavigationGroupUrlFromPageOptionsCache: (String) -> String?,
    private val pageOptionsCache: () -> SiteConfigApiResponse?
) : NavigationResolver {
    override fun supports(navigationParent: String): Boolean = navigationParent == "module"

    override fun resolveIndex(
        contentRequest: ContentConfigHolder,
        navigationParent: String,
        backStack: List<ContentConfigHolder>
    ): Int {
        // A back stack of 3 pages gives 3, and an empty one gives 0.
        val default = backStack.lastIndex + 1

        val navigationGroupName = contentRequest.parameters?.externalUrl ?: return default
        // The chain is: externalUrl, then a key from the lookup function, then
        // navigationGroupLinks[key] in the site config, then its originalUrl.
        val key = getNavigationGroupUrlFromPageOptionsCache(navigationGroupName) ?: return default
        val siteConfig = pageOptionsCache() ?: return default
        val url = siteConfig.navigationGroupLinks[key]?.url
        val originalUrl = url?.originalUrl ?: return default
        // Removes the query from the url
        val customNavigationParent = Uri.parse(originalUrl)
            .buildUpon()
            .clearQuery()
            .toString()

        return next.resolveIndex(contentRequest, customNavigationParent, backStack)
    }
}
