/*
 * Enables or disables every bottom menu item as the sequencer's login state changes; collectLatest
 * drops handling of a stale state when a newer one arrives.
 */
package app.content

import biometric.LoginState
import kotlinx.coroutines.flow.collectLatest

internal class DisableNavigationLambda(private val owner: ContentLoader) {
    suspend fun invoke() {
        owner.apiSequencer.loginState.collectLatest { DisableNavigationCollector(owner).invoke(it) }
    }

    private class DisableNavigationCollector(private val owner: ContentLoader) {
        suspend fun invoke(value: LoginState) {
            val bottomNavigationViewModel = owner.bottomNavigationViewModel
            // Menu items are only usable while no login is in progress
            val enabled = value is LoginState.Idle || value is LoginState.Finished
            // The lock on the view model object serialises this update with any other code that
            // synchronises on it. A null menu list skips the update.
            synchronized(bottomNavigationViewModel) {
                bottomNavigationViewModel.menuItems.value?.forEach {
                    it.enabled = enabled
                }
            }
        }
    }

}
