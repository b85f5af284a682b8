package app.api.sequencer

// Receives each parsed site config without acting on it
class SiteConfigContinuation : suspend (SiteConfigApiResponse) -> Unit {
    /**
     * The body is empty, so collecting with this only drives the upstream flow.
     */
    override suspend fun invoke(config: SiteConfigApiResponse) {
    }
}
