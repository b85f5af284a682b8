/*
 * Starts a RequestEnableLambda coroutine in the stored scope each time a dialog button is clicked.
 * The coroutine gets the stored requester and completion, with no extra context and the default
 * start mode.
 */
package app.activity;

import android.content.DialogInterface;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.Unit;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class CoroutineClickListener implements DialogInterface.OnClickListener {
    /**
     * The launched coroutines belong to this scope, so cancelling the scope cancels any request
     * still running.
     */
    public final CoroutineScope scope;
    public final EnableLocationServiceRequester state;
    public final CompletableDeferred<Unit> item;

    public CoroutineClickListener(CoroutineScope scope, EnableLocationServiceRequester state, CompletableDeferred<Unit> item) {
        this.scope = scope;
        this.state = state;
        this.item = item;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        CoroutineScope coroutineScope = this.scope;
        // A new RequestEnableLambda is built on each click from the stored requester and
        // completion, then launched in scope.
        RequestEnableLambda requestEnableLambda = new RequestEnableLambda(this.state, this.item, null);
        // launch returns at once and the click handler does not wait. Each further click starts
        // another coroutine, so repeated clicks can run several at the same time.
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, requestEnableLambda);
    }
}
