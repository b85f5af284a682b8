package app.activity

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope

/**
 * The work of one global layout pass of [view]: sends to [scope] whether the soft keyboard is
 * visible. Missing insets count as hidden.
 */
class KeyboardVisibilityEmitter(
    private val scope: ProducerScope<Boolean>,
    private val view: View,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val softKeyboardVisible = ViewCompat.getRootWindowInsets(view)
            ?.isVisible(WindowInsetsCompat.Type.ime())
        scope.send(softKeyboardVisible == true)
    }
}
