/*
 * Maps a flow of nullable SiteTheme values to their topNavigationBarTheme, passing null through as
 * null. Collecting wraps the downstream collector in TopNavigationBarThemeCollector, which
 * converts each value before forwarding it.
 */
package app.content

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import theme.SiteTheme
import theme.TopNavigationBarTheme

class ContentMappingFlow(
  private val source: Flow<SiteTheme?>
) : Flow<TopNavigationBarTheme?> {
  override suspend fun collect(collector: FlowCollector<TopNavigationBarTheme?>) {
    source.collect(TopNavigationBarThemeCollector(collector))
  }

  class TopNavigationBarThemeCollector(
    private val downstream: FlowCollector<TopNavigationBarTheme?>,
  ) : FlowCollector<SiteTheme?> {
    override suspend fun emit(value: SiteTheme?) {
      downstream.emit(value?.topNavigationBarTheme)
    }
  }
}
