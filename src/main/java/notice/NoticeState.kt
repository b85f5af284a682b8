package notice

import theme.SiteTheme
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Whether the notice over the content (shown while content can't be loaded) is up, and the site
 * theme it is drawn with.
 */
class NoticeState(val theme: Flow<SiteTheme?>, val visible: MutableStateFlow<Boolean>)
