package com.parse;

import com.parse.boltsinternal.Continuation;
import com.parse.boltsinternal.Task;
import com.parse.boltsinternal.TaskCompletionSource;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Generic Continuation implementation that takes an argument of type <code>Object</code>
 * and executes the work specified by the <code>id</code> constant.
 * <p>
 * Generic Task API parameters:
 * </p>
 * <ol>
 *   <li>argument: any object</li>
 *   <li>id: constant specifying which work to execute</li>
 * </ol>
 */
public final class b_2 implements Continuation {

    /**
     * Held as Object and cast per id inside then(). A mismatched argument fails with
     * ClassCastException only when the continuation runs.
     */
    public final Object b;
    public final int    a;

    public b_2(Object argument, int id) {
        this.a = id;
        this.b = argument;
    }

    @Override
    public Object then(Task task) {
        // Ids 0 to 10 are explicit. Any other id reaches the default branch, which needs an
        // AtomicBoolean argument.
        switch (a) {
            case 0:
                return CacheQueryController.c((CacheQueryController.CommandDelegate) this.b, task);
            case 1:
                return EventuallyPin.S((EventuallyPin) this.b, task);
            case 2:
                return OfflineObjectStore.d((OfflineObjectStore) this.b, task);
            case 3:
                return OfflineStore.OfflineEncoder.b((OfflineStore.OfflineEncoder) this.b, task);
            case 4:
                return ParseObject.P((ParseOperationSet) this.b, task);
            case 5:
                return ParseRequest.e((ParseRequest) this.b, task);
            case 6:
                return ParseRequest.a((TaskCompletionSource) this.b, task);
            case 7:
                return ParseUser.T((ParseUser.State) this.b, task);
            case 8:
                // Here the argument is itself a Task, separate from the task being continued, and
                // both are passed on.
                return TaskQueue.a((Task) this.b, task);
            case 9:
                return ParseFile.m((ParseFile) this.b, task);
            case 10:
                return ParseInstallation.Q((ParseInstallation) this.b, task);
            default:
                return ParseObject.F((AtomicBoolean) this.b, task);
        }
    }

}
