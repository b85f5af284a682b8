/*
 * Wraps a runnable and the dispatcher whose handler it was posted to, so that disposing this
 * coroutine handle removes that runnable from the handler's queue before it runs.
 */
package app.callback;

import kotlinx.coroutines.DisposableHandle;

public final class CallbackRemover implements DisposableHandle {

    public final HandlerDispatcher view;
    public final Runnable callback;

    public CallbackRemover(HandlerDispatcher view, Runnable callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public final void dispose() {
        view.handler.removeCallbacks(callback);
    }
}
