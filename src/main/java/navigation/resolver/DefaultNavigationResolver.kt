package navigation.resolver

import app.renvitro.RenviTroCreator
import app.content.ContentConfigHolder
import app.renvitro.RenviTroImpl

/**
 * Resolves the navigation index by comparing the parameters of each backStack item
 * with the url built from [navigationParent]. Navigates to the index after the last
 * match if one is found, otherwise replaces the last page on the backStack.
 */
internal class DefaultNavigationResolver : NavigationResolver {
    /**
     * Accepts every parent, so it must stay last in any chain.
     */
    override fun supports(navigationParent: String): Boolean = true

    override fun resolveIndex(
        contentRequest: ContentConfigHolder,
        navigationParent: String,
        backStack: List<ContentConfigHolder>
    ): Int {
        // Throws a plain Exception until both RenviTroCreator URLs are set; a missing
        // getApplicationId throws UninitializedPropertyAccessException instead.
        val getAppUrl = RenviTroCreator.getAppUrl
        val getBaseUrl = RenviTroCreator.getBaseUrl
        val renviTro = if (getAppUrl == null ||
            getBaseUrl == null
        ) {
            throw Exception("RenviTroCreator.init() must be called before calling create()")
        } else {
            RenviTroImpl(
                navigationParent,
                getAppUrl,
                getBaseUrl,
                RenviTroCreator.getApplicationId
                    ?: throw UninitializedPropertyAccessException("lateinit property getApplicationId has not been initialized")
            )
        }

        // Compares each entry's parameters to the built URL for equality; the last match wins.
        return backStack.indexOfLast {
            it.parameters == renviTro
        }
            .let {
                // The desired route already exists in the backStack
                if (it >= 0) {
                    // Example: a match at index 2 returns 3; no match returns 3 on a 4-item stack
                    // and 0 on an empty one.
                    it + 1
                } else {
                    // The desired route doesn't exist in the backStack
                    // Replace the last page on the backStack
                    backStack.lastIndex.coerceAtLeast(0)
                }
            }
    }
}
