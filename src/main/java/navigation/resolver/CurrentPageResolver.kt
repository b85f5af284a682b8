package navigation.resolver

import app.content.ContentConfigHolder

internal class CurrentPageResolver(private val fallbackToNext: Boolean) : NavigationResolver {
    override fun supports(navigationParent: String): Boolean = navigationParent == "current"

    override fun resolveIndex(
        contentRequest: ContentConfigHolder,
        navigationParent: String,
        backStack: List<ContentConfigHolder>
    ): Int =
        when {
            // An empty stack gives 0 even when fallbackToNext is set.
            backStack.isEmpty() -> {
                // There's no current page; navigate to the first element
                0
            }

            // With fallbackToNext false, size 1 gives 1 (append) and size 3 gives 2 (replace).
            fallbackToNext || backStack.size > 1 -> {
                // Replace the current page if more than one page exists or fallbackToNext is set
                backStack.lastIndex
            }

            else -> {
                // Go to the next index if only one page exists and fallbackToNext is not set
                backStack.lastIndex + 1
            }
        }
}
