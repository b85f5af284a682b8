/*
 * Carries page options, an optional refresh header and the response data lines.
 */
package app.auth

import page.PageOptions

data class RefreshHeaderOptions(val pageOptions: PageOptions, val refreshHeader: String?, val responseData: List<String>)
