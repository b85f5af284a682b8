package app.callback;

import android.os.Handler;

/**
 * Work posted to an Android Handler; CallbackRemover takes a posted callback back off its queue.
 */
public class HandlerDispatcher {
    public final Handler handler;

    public HandlerDispatcher(Handler handler) {
        this.handler = handler;
    }
}
