/*
 * Builds a fixed chain and forwards both calls to it, checked in order: "current", "module",
 * "site", "none", then the default resolver. Because the default supports every parent, supports
 * always returns true here and resolveIndex never reaches the chain's error.
 */
package navigation.resolver

import app.api.sequencer.SiteConfigApiResponse
import app.content.ContentConfigHolder

internal class CompositeResolver(
    fallbackToNext: Boolean,
    private val getNavigationGroupUrlFromPageOptionsCache: (String) -> String?,
    private val pageOptionsCache: () -> SiteConfigApiResponse?
) : NavigationResolver {
    /**
     * One instance serves as the chain's last entry and as the module resolver's follow-up step.
     */
    private val defaultResolver = DefaultNavigationResolver()
    private val chain = ChainedNavigationResolver(
        listOf(
            CurrentPageResolver(fallbackToNext),
            ModuleNavigationResolver(defaultResolver, getNavigationGroupUrlFromPageOptionsCache, pageOptionsCache),
            SiteNavigationResolver(),
            NoneNavigationResolver(),
            defaultResolver
        )
    )

    override fun supports(navigationParent: String): Boolean = chain.supports(navigationParent)

    override fun resolveIndex(
        contentRequest: ContentConfigHolder,
        navigationParent: String,
        backStack: List<ContentConfigHolder>
    ): Int {
        return chain.resolveIndex(contentRequest, navigationParent, backStack)
    }
}
