/*
 * Emits the top navigation bar background color for each theme, or null when the theme or its top
 * bar theme is null.
 */
package app.entrypoint

import theme.SiteTheme
import kotlinx.coroutines.flow.FlowCollector

internal class MappedIntegerFlowCollector(private val downstream: FlowCollector<Int?>) :
    FlowCollector<SiteTheme?> {

    override suspend fun emit(value: SiteTheme?) {
        downstream.emit(value?.topNavigationBarTheme?.backgroundColor)
    }
}
