/*
 * Keeps a list of page view models and a selected index, and exposes the page at that index as
 * currentPage, alongside the site theme as LiveData.
 */
package app.content.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import app.menu.BaseMenuViewModel
import edu.sfsu.m.R
import kotlinx.coroutines.flow.Flow
import theme.SiteTheme

class TabbedContentViewModel(siteTheme: Flow<SiteTheme>) :
    BaseMenuViewModel(R.layout.tabbed_content_view_model) {
    @JvmField
    val theme = siteTheme.asLiveData()
    val pages = MutableLiveData<List<BaseMenuViewModel>>(listOf())
    val selectedIndex = MutableLiveData(0)
    @JvmField
    val currentPage = MediatorLiveData<BaseMenuViewModel?>().apply {
        // An out-of-range index gives null instead of throwing. For example, index 2 with two
        // pages, or any index into the empty starting list, yields null.
        addSource(pages) { value = it.getOrNull(selectedIndex.value ?: 0) }
        addSource(selectedIndex) { index -> value = pages.value.orEmpty().getOrNull(index) }
    }
}
