/*
 * Caches one StackEntry per content request by folding commands into a map, and gives each entry
 * its own coroutine scope. Callers never change the map directly. Lookups, removals and clears
 * emit commands into a shared flow, and scan applies each command to the previous map. stateIn
 * keeps the latest map as a StateFlow. A lookup emits its command, then waits on that StateFlow
 * until its key appears, so an entry is created on first request and reused afterwards.
 */
package content.stack

import app.content.ContentConfigHolder
import app.content.ContentEvent
import app.content.NativeContentRequest
import app.content.WebContentRequest
import content.stack.ContentStackCommand.ClearCommand
import content.stack.ContentStackCommand.EmptyCommand
import content.stack.ContentStackCommand.GetCommand
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.plus

class ContentRequestViewModelLookup(
    val scope: CoroutineScope,
) {
    /**
     * Has no replay, so a command reaches only the scan collector that stateIn starts eagerly.
     */
    private val requests = MutableSharedFlow<ContentStackCommand>()

    // Folds every command into the current cache state.
    val viewModelsCache: StateFlow<Map<ContentConfigHolder, StackEntry>> = requests.scan(
        emptyMap<ContentConfigHolder, StackEntry>()
    ) { cache, action ->
        when (action) {
            is GetCommand -> {
                // An existing entry is left as it is, so repeated lookups of an equal request
                // share one entry and scope.
                if (cache.containsKey(action.contentRequest).not()) {
                    // Each entry gets its own main-thread supervisor scope, named when a name is available.
                    var entryScope = scope + (Dispatchers.Main + SupervisorJob())
                    // With no parameters or no externalUrl, the scope stays unnamed.
                    action.contentRequest.parameters?.externalUrl?.let { name ->
                        entryScope = entryScope + CoroutineName(name)
                    }
                    cache + Pair(
                        // Add new items to the stack map here.
                        action.contentRequest,
                        when (action.contentRequest) {
                            is WebContentRequest -> {
                                // Web requests get a ContentEntryWithState, and native requests
                                // get a ContentEntry.
                                ContentEntryWithState(
                                    contentRequest = action.contentRequest,
                                    scope = entryScope,
                                )
                            }

                            is NativeContentRequest -> {
                                ContentEntry(
                                    contentRequest = action.contentRequest,
                                    scope = entryScope,
                                )
                            }
                        },
                    )
                } else {
                    cache
                }
            }

            is ClearCommand -> {
                // A key that is missing from the cache, or repeated in the collection, finds no
                // entry and leaves the map unchanged; a key that is present has its scope
                // cancelled before removal.
                action.contentRequests.fold(cache) { cacheEntry, key ->
                    cacheEntry[key]?.scope?.cancel()

                    cacheEntry - key
                }
            }

            // Cancels the scope of every entry, then resets the cache to empty.
            EmptyCommand -> {
                cache.forEach { contentViewModelEntry ->
                    contentViewModelEntry.value.scope.cancel()
                }
                emptyMap()
            }
        }
    }.stateIn(
        scope,
        SharingStarted.Eagerly,
        emptyMap(),
    )

    suspend fun removeEntries(
        contentRequests: Collection<ContentConfigHolder>,
    ) {
        requests.emit(
            ClearCommand(
                contentRequests = contentRequests,
            )
        )
    }

    suspend fun clearEntries() {
        requests.emit(EmptyCommand)
    }

    suspend fun findInCache(
        contentRequest: ContentConfigHolder,
    ): StackEntry {
        return submit(
            GetCommand(
                when {
                    // An error event from a web request resolves to the request that referred to
                    // it, so it reuses the referrer's entry; with no referrer it keys on itself.
                    contentRequest is WebContentRequest && contentRequest.navigator == ContentEvent.ErrorEvent -> {
                        (contentRequest.referringContentRequest ?: contentRequest)
                    }

                    else -> {
                        contentRequest
                    }
                }
            )
        )
    }

    /** The entry of [contentRequest], created on first use (see [findInCache]). */
    suspend fun lookup(contentRequest: ContentConfigHolder): StackEntry = findInCache(contentRequest)

    /** Drops the entries of [contentRequests] (see [removeEntries]). */
    suspend fun remove(contentRequests: Collection<ContentConfigHolder>) = removeEntries(contentRequests)

    /** Drops every entry (see [clearEntries]). */
    suspend fun clear() = clearEntries()

    suspend fun submit(
        command: GetCommand
    ): StackEntry {
        // note 1: we emit the command to the queue and then seek for the response in the cache.
        requests.emit(
            command
        )

        val key = command.contentRequest

        // StateFlow replays its current map, so an existing key returns at once; otherwise this
        // suspends until scan has added the entry for key.
        return viewModelsCache.mapNotNull { cache -> cache[key] }.first()
    }
}
