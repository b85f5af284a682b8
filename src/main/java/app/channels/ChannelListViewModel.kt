package app.channels

import androidx.lifecycle.LiveData
import app.menu.BaseMenuViewModel
import edu.sfsu.m.R

/**
 * The rows ChannelListBinding shows in its list, one view model each (the message center's
 * messages).
 */
class ChannelListViewModel(@JvmField val channels: LiveData<List<BaseMenuViewModel>>) :
    BaseMenuViewModel(R.layout.channel_list_view_model)
