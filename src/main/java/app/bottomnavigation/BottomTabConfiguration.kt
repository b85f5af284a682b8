/*
 * Pairs a content tab's configuration with its badge flow, which defaults to one Empty emission.
 */
package app.bottomnavigation

import app.content.ContentTabConfiguration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

data class BottomTabConfiguration(
    val contentTabConfiguration: ContentTabConfiguration,
    val badgeConfiguration: Flow<BadgeState> = flowOf(BadgeState.Empty)
)
