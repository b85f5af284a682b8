package app.api.sequencer

/**
 * A request event for the sequencer: HelloApiRequest asks for a new hello, LocateSiteApiRequest
 * for a new locate site, each with extra query parameters.
 */
sealed class LocateSiteApiRequestBase
