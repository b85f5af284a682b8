/*
 * Starts a KeyboardVisibilityEmitter coroutine for the watched view on every global layout pass.
 * The coroutines run in the producer scope, so Boolean visibility values can be sent into that
 * scope's channel.
 */
package app.activity;

import android.view.View;
import android.view.ViewTreeObserver;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.channels.ProducerScope;

public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ProducerScope<Boolean> scope;
    public final View view;

    public GlobalLayoutListener(ProducerScope<Boolean> scope, View view) {
        this.scope = scope;
        this.view = view;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        ProducerScope<Boolean> coroutineScope = this.scope;
        KeyboardVisibilityEmitter keyboardVisibilityEmitter = new KeyboardVisibilityEmitter(coroutineScope, this.view, null);
        // A new coroutine is started on each layout pass. Layout can run often, so several
        // emitters may be active at the same time.
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, keyboardVisibilityEmitter);
    }
}
