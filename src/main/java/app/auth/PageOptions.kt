/*
 * Carries an optional page title for a page.
 */
package app.auth

data class PageOptions(val title: String?)
