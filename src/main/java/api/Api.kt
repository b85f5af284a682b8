package api

/*
 * The composition root's names for the site API: the sequencer that fetches and caches hello,
 * site config, menus and sites, the cache of their responses, and the runner of API requests.
 */
typealias AppDataRepository = app.api.sequencer.ApiSequencer
typealias ApiCache = app.api.sequencer.SharedPreferencesStore
typealias ApiRequestRunner = app.api.sequencer.ApiRequestRunner
