/*
 * Launches the user menu presentation in the shared coroutine scope and returns at once.
 */
package usermenu

import app.api.sequencer.NavigationMenuApiResponse
import app.api.sequencer.UserMenuApiResponse
import kotlinx.coroutines.launch

/**
 * [UserMenuUpdateAction] shows the user menu asynchronously.
 */
class UserMenuUpdateAction(private val menuResponse: NavigationMenuApiResponse?,
                           private val presenter: UserMenuDependencies,
                              private val userMenuResponse: UserMenuApiResponse): () -> Unit {

    override fun invoke() {
        // A footer is passed only when the navigation response exists and has no sections;
        // otherwise menu is null and no footer row is built.
        val menu = menuResponse
            ?.takeIf { it.menuSections.isEmpty() } // if there's other content don't show the footer
            ?.menuFooter

        presenter.coroutineScope.launch {
            PresentUserMenuCoroutine(presenter, menu, userMenuResponse)()
        }
    }
}
