package navigation.resolver

import app.content.ContentConfigHolder

/**
 * Defines the interface for resolving navigation index.
 */
interface NavigationResolver {
    /**
     * resolveIndex should only be called for parents that return true here.
     */
    fun supports(navigationParent: String): Boolean

    fun resolveIndex(
        contentRequest: ContentConfigHolder,
        navigationParent: String,
        backStack: List<ContentConfigHolder>
    ): Int
}
