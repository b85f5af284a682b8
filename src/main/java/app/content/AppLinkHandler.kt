package app.content

import app.api.sequencer.HelloApiResponse
import app.api.sequencer.Tabbed as TabNavigation
import biometric.LoginState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import app.renvitro.MutableRenviTro

class AppLinkHandler(
    val coroutineScope: CoroutineScope,
    val hello: Flow<HelloApiResponse>,
    loginRequestState: Flow<LoginState>,
    val onTabSelected: (Int, WebContentRequest) -> Unit,
    val onIndexChanged: (Int) -> Unit
) {
    val loginRequestState = loginRequestState

    /** The scope app links are handled in. */
    val scope: CoroutineScope
        get() = coroutineScope
    /**
     * Resolves a RenviTro to a 0-based tab index, or 0 if it's not a messaging link
     * or no messaging tab is found.
     * For messaging links, waits for the login API to resolve before looking up the index.
     */
    suspend fun resolveMessagingIndex(url: MutableRenviTro): Int {
        var index: Int? = null
        // Non-messaging paths return 0 at once, without waiting on login or hello.
        if (url.path?.contains("tordelor_messaging") == true) {
            index = getMessagingTabIndex()
        }
        return index ?: 0
    }

    /**
     * Waits for the login API to complete and returns the 0-based tab index
     * of the messaging tab from the Hello API response, or null if not found.
     */
    suspend fun getMessagingTabIndex(): Int? {
        // Wait for login API to resolve (Started or FetchedJson)
        loginRequestState.buffer(Channel.CONFLATED).distinctUntilChanged().filter {
            // Conflation may skip short-lived states. If the flow ends without Started or
            // FetchedJson, first() throws NoSuchElementException.
            it is LoginState.Started || it is LoginState.FetchedJson
        }.first()

        // An empty hello flow likewise makes first() throw.
        val helloResponse = hello.distinctUntilChanged().first()
        val navigation = helloResponse.tabConfiguration
        if (navigation !is TabNavigation) return null
        // Matches the first tab whose id is exactly "messaging"; -1 becomes null.
        val index = navigation.tabInfos.indexOfFirst { it.id == "messaging" }
        return if (index >= 0) index else null
    }
}
