/*
 * Supplies the actions for announcing updated content and for applying refreshed page content.
 */
package app.auth

data class RefreshHeaderCallbacks(val showUpdatedContentMessage: (UpdatedContentMessageRequest) -> Unit, val updateContent: (PageRefreshOptions) -> Unit)
