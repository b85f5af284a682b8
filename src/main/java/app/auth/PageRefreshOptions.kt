package app.auth

/**
 * Argument of RefreshHeaderCallbacks.updateContent; pairs page options with refresh data.
 */
data class PageRefreshOptions(val pageOptions: PageOptions, val pageRefreshData: PageRefreshData)
