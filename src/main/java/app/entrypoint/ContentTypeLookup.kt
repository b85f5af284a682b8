/*
 * Looks up a key in PageOptions.cache and returns its navigationGroup, or null when absent.
 */
package app.entrypoint

import page.PageOptions

internal val ContentTypeLookup = { it: String -> PageOptions.cache[it]?.navigationGroup }
