/*
 * Pairs a menu footer with its FooterTheme, so the footer view model receives both as one value.
 */
package app.content.viewmodel

import app.api.sequencer.MenuFooter

data class ThemedMenuFooter(val menuFooter: MenuFooter, val theme: FooterTheme)
