package app.channels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.menu.BaseMenuViewModel

/**
 * The channels ChannelListBinding shows in its list, one view model per row.
 */
class ChannelListViewModel(@JvmField val channels: LiveData<List<BaseMenuViewModel>>) : ViewModel()
