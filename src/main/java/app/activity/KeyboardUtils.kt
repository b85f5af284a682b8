/*
 * Turns each global layout pass of this view into a keyboard-visibility value, registering the
 * listener when collection starts and removing it on cancellation.
 */
package app.activity

import android.view.View
import android.view.ViewTreeObserver
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Emits whether the soft keyboard is visible each time the layout of this view changes.
 */
internal fun View.isSoftKeyboardVisible(): Flow<Boolean> = callbackFlow {
    val listener = ViewTreeObserver.OnGlobalLayoutListener {
        // The callback is not a coroutine, so a child coroutine is launched to call the suspending
        // send.
        launch {
            val softKeyboardVisible = ViewCompat.getRootWindowInsets(this@isSoftKeyboardVisible)
                ?.isVisible(WindowInsetsCompat.Type.ime())
            // Null insets, as when the view is detached, count as hidden.
            send(softKeyboardVisible == true)
        }
    }
    viewTreeObserver.addOnGlobalLayoutListener(listener)
    awaitClose { viewTreeObserver.removeOnGlobalLayoutListener(listener) }
}
