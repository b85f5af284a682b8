package navigation.resolver

import app.content.ContentConfigHolder

/**
 * Handles "none"; always returns 1, whatever the backStack size, even when empty.
 */
internal class NoneNavigationResolver : NavigationResolver {
    override fun supports(navigationParent: String): Boolean = navigationParent == "none"

    override fun resolveIndex(
        contentRequest: ContentConfigHolder,
        navigationParent: String,
        backStack: List<ContentConfigHolder>
    ): Int = 1 // Right after the first page of the backStack
}
