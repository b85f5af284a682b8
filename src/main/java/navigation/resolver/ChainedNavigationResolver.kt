/*
 * Delegates to the first resolver in the list whose supports accepts the navigationParent, so list
 * order sets priority; supports and resolveIndex each repeat this lookup and print the chosen
 * resolver.
 */
package navigation.resolver

import app.content.ContentConfigHolder

internal class ChainedNavigationResolver(private val resolvers: List<NavigationResolver>) :
    NavigationResolver {

    override fun supports(navigationParent: String): Boolean = findResolver(navigationParent) != null

    override fun resolveIndex(
        contentRequest: ContentConfigHolder,
        navigationParent: String,
        backStack: List<ContentConfigHolder>
    ): Int {
        // error() throws IllegalStateException when no resolver in the list matches.
        val resolver = findResolver(navigationParent) ?: error("Unable to handle $navigationParent")
        return resolver.resolveIndex(contentRequest, navigationParent, backStack)
    }

    private fun findResolver(navigationParent: String): NavigationResolver? {
        val resolver = resolvers.firstOrNull { it.supports(navigationParent) }
        println("For $navigationParent, using $resolver")
        return resolver
    }
}
