/*
 * Reads the navigation graph state's current value at call time, which may be null.
 */
package app.entrypoint

import app.navigation.NavigationViewModel

internal class PageStateProvider(private val dependencies: EntryPointDependenciesImpl) {

    operator fun invoke(): NavigationViewModel? = dependencies.state().navigationGraphState.value
}
