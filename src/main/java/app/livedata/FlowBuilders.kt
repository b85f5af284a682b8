package app.livedata

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import app.bottomnavigation.BadgeState

/**
 * For Transformations.switchMap over a LiveData that holds LiveData: follows the inner LiveData
 * currently held.
 */
class FlowBuilders : Function<LiveData<List<BadgeState>>, LiveData<List<BadgeState>>> {
    override fun apply(input: LiveData<List<BadgeState>>): LiveData<List<BadgeState>> = input
}
