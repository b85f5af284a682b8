/*
 * Forwards each emitted SiteTheme downstream as its topNavigationBarTheme, and emits null when the
 * theme itself is null.
 */
package app.modal

import kotlinx.coroutines.flow.FlowCollector
import theme.SiteTheme
import theme.TopNavigationBarTheme

class ThemeMapCollector(
    private val collector: FlowCollector<TopNavigationBarTheme?>
) : FlowCollector<SiteTheme?> {
    override suspend fun emit(value: SiteTheme?) {
        collector.emit(value?.topNavigationBarTheme)
    }
}
