/*
 * Bundles page options with the refreshed content that is to be loaded.
 */
package app.auth

data class PageRefreshOptions(
    @JvmField val pageOptions: PageOptions,
    @JvmField val pageRefreshData: PageRefreshData,
)
