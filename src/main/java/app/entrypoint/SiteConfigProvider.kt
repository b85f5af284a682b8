/*
 * Reads the session runner's sitesState and casts it to SiteConfig; a null state yields null, and
 * any other type throws ClassCastException.
 */
package app.entrypoint

import app.api.sequencer.SiteConfig

internal class SiteConfigProvider(
    private val dependencies: EntryPointDependenciesImpl,
) : Function0<SiteConfig?> {
    override fun invoke(): SiteConfig? {
        return dependencies.getSessionRunner().sitesState.value as SiteConfig?
    }
}
