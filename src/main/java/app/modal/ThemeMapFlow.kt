/*
 * Turns a SiteTheme flow into a top-navigation-bar theme flow by wrapping each collector in
 * ThemeMapCollector, so the mapping runs on every collection.
 */
package app.modal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import theme.SiteTheme
import theme.TopNavigationBarTheme

class ThemeMapFlow(
    private val source: Flow<SiteTheme?>
) : Flow<TopNavigationBarTheme?> {
    override suspend fun collect(collector: FlowCollector<TopNavigationBarTheme?>) {
        source.collect(ThemeMapCollector(collector))
    }
}
