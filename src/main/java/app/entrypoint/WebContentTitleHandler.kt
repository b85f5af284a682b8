/*
 * Passes each string to the content handler, fetched from the dependencies on every call.
 */
package app.entrypoint

internal class WebContentTitleHandler(
    private val dependencies: EntryPointDependenciesImpl
) {

    suspend operator fun invoke(value: String) {
        dependencies.content().handle(value)
    }
}
