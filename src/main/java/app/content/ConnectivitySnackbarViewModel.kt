/*
 * Exposes network connectivity to the offline snackbar layout as LiveData, along with the offline
 * message text and a retry flow. The message stream stays silent until the first Connected state
 * arrives, then mirrors every later status.
 */
package app.content

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import app.menu.BaseMenuViewModel
import app.network.ConnectionState
import app.resources.ResourceProvider
import edu.sfsu.m.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class ConnectivitySnackbarViewModel(
	private val networkStatus: Flow<ConnectionState>,
	resourceProvider: ResourceProvider,
	@JvmField val scope: CoroutineScope,
) : BaseMenuViewModel(R.layout.connectivity_snackbar) {

	@JvmField
	val connectedLiveData: MutableLiveData<Boolean> = MutableLiveData(false)

	@JvmField
	val message: LiveData<Boolean> = liveData {
		// Wait for the first connection before reporting the connection state
		networkStatus.first { it is ConnectionState.Connected }
		emitSource(
			networkStatus.map {
				// Any state other than Disconnected counts as online, so intermediate states still
				// report true.
				it !is ConnectionState.Disconnected
			}.asLiveData()
		)
	}
	/** What TordelorContentActivity observes to show or dismiss the offline bar. */
	val connected: LiveData<Boolean> get() = message

	@JvmField
	val offlineMessage = resourceProvider.getString(R.string.showing_offline_content)

	val retryChannel: MutableSharedFlow<Unit>

	init {
		// With no replay or buffer, a retry emitted while nothing is collecting is dropped rather
		// than kept.
		retryChannel = MutableSharedFlow()
	}
}
