package app.content.viewmodel

import androidx.lifecycle.MutableLiveData
import app.menu.BaseMenuViewModel
import edu.sfsu.m.R

/**
 * Entries are nullable, so readers of items must handle null.
 */
class ContentViewModel : BaseMenuViewModel(R.layout.content_view_model) {
    //stores information about the visible content in the content pane
    @JvmField val items = MutableLiveData<BaseMenuViewModel?>()
}
