package app.activity;

import android.content.DialogInterface;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import coroutines.Completion;
import coroutines.TaskScope;

/**
 * The dialog and the which value are ignored; every click does the same thing.
 */
public final class CoroutineClickListener implements DialogInterface.OnClickListener {
    public final TaskScope scope;
    public final EnableLocationServiceRequester state;
    public final Completion item;

    public CoroutineClickListener(TaskScope scope, EnableLocationServiceRequester state, Completion item) {
        this.scope = scope;
        this.state = state;
        this.item = item;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        TaskScope coroutineScope = this.scope;
        // A new RequestEnableLambda is built on each click from the stored requester and
        // completion, then launched in scope.
        RequestEnableLambda requestEnableLambda = new RequestEnableLambda(this.state, this.item, null);
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, requestEnableLambda);
    }
}
