package content.nativecontent

import app.menu.BaseMenuViewModel

/**
 * What a tab shows with a native view instead of a fetched page: the view model put in the content
 * pane, and the item it stands for, whose url the content runner hands on as the shown link.
 */
class NativeContent(val menuItemViewModel: BaseMenuViewModel, val contentItem: ContentItem) {
    data class ContentItem(val url: String)
}
