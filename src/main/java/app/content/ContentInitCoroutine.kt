/*
 * Sets the bottom navigation's selected index to the state's active pipeline index, on the main
 * dispatcher.
 */
package app.content

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun contentInitCoroutine(result: PipelineState, initializer: Modo4ContentInitializer) {
    val initial = result.activePipelineIndex
    initializer.coroutineScope.launch(Dispatchers.Main) {
        initializer.contentTabBottomNavigationViewModel.selectedIndex.value = initial
    }
}
