/*
 * Supplies System.currentTimeMillis() as a Long on each invocation.
 */
package app.entrypoint

internal class CurrentTimestampProvider(
    private val dependencies: EntryPointDependenciesImpl,
): Function0<Long> {
    override fun invoke(): Long {
        return System.currentTimeMillis()
    }
}
