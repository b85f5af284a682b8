package app.activity

import android.view.View
import android.view.ViewTreeObserver
import g8.launch
import app.coroutines.awaitClose
import j8.Flow
import j8.callbackFlow
import l0.ViewCompat
import l0.WindowInsetsCompat

/**
 * Emits whether the soft keyboard is visible each time the layout of this view changes.
 */
internal fun View.isSoftKeyboardVisible(): Flow<Boolean> = callbackFlow {
    val listener = ViewTreeObserver.OnGlobalLayoutListener {
        // The listener cannot suspend, so the suspending send runs in a coroutine.
        launch {
            val softKeyboardVisible = ViewCompat.getRootWindowInsets(this@isSoftKeyboardVisible)
                ?.isVisible(WindowInsetsCompat.Type.ime())
            // Missing insets count as hidden.
            send(softKeyboardVisible == true)
        }
    }
    viewTreeObserver.addOnGlobalLayoutListener(listener)
    // Removes the listener once collection stops.
    awaitClose { viewTreeObserver.removeOnGlobalLayoutListener(listener) }
}
