/*
 * Receives each upstream SiteTheme and forwards its navigationMenuTheme, or null, to the wrapped
 * collector in arrival order.
 */
package app.entrypoint

import kotlinx.coroutines.flow.FlowCollector
import theme.NavigationMenuTheme
import theme.SiteTheme

internal class FlowMapperCollector(
    private val collector: FlowCollector<NavigationMenuTheme?>,
) : FlowCollector<SiteTheme?> {
    override suspend fun emit(value: SiteTheme?) {
        collector.emit(value?.navigationMenuTheme)
    }
}
