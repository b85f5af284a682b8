/*
 * Calls start() on the current value of the dependencies' routesProvider.
 */
package app.entrypoint

internal class RoutesStartAction(
    private val dependencies: EntryPointDependenciesImpl,
) : Function0<Unit> {
    override fun invoke() {
        dependencies.routesProvider.value.start()
    }
}
