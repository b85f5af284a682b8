/*
 * Pairs a coroutine scope with a suspending block that produces an activity.
 */
package app.content

import androidx.appcompat.app.AppCompatActivity as Activity2
import kotlinx.coroutines.CoroutineScope

class ScopedBlock(val coroutineScope: CoroutineScope, val block: suspend () -> Activity2) {
    val scope: CoroutineScope get() = coroutineScope
}
