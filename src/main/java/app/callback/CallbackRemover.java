package app.callback;

import concurrency.CancelHandle;

/**
 * Cancelling removes the callback from the handler's queue. Once the callback has already run,
 * cancelling has no effect.
 */
public final class CallbackRemover implements CancelHandle {

    public final HandlerDispatcher view;
    public final Runnable callback;

    public CallbackRemover(HandlerDispatcher view, Runnable callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public final void cancel() {
        view.handler.removeCallbacks(callback);
    }
}
