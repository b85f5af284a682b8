package com.parse;

import com.parse.boltsinternal.Capture;
import com.parse.boltsinternal.Continuation;
import com.parse.boltsinternal.Task;
import com.parse.boltsinternal.TaskCompletionSource;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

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
public final class a_2 implements Continuation {

    /**
     * Held as Object and cast per id inside then(). An argument of the wrong type is not caught at
     * construction but fails with ClassCastException when the continuation runs.
     */
    public final Object b;
    public final int    a;

    public a_2(Object argument, int id) {
        this.a = id;
        this.b = argument;
    }

    @Override
    public Object then(Task task) {
        // Ids 0 to 8 pick a branch. Any other value, negative ones included, falls to the default
        // branch, which needs a ParseUser argument.
        switch (a) {
            case 0:
                return CacheQueryController.b((CacheQueryController.CommandDelegate) this.b, task);
            case 1:
                return NetworkUserController.a((NetworkUserController) this.b, task);
            case 2:
                return OfflineObjectStore.a((OfflineObjectStore) this.b, task);
            case 3:
                return OfflineStore.c0((Capture) this.b, task);
            case 4:
                return OfflineStore.i0((String) this.b, task);
            case 5:
                return OfflineStore.OfflineEncoder.a((JSONObject) this.b, task);
            case 6:
                return ParseObject.I((ParseOperationSet) this.b, task);
            case 7:
                return ParseObject.m((AtomicBoolean) this.b, task);
            case 8:
                return ParseObject.o((TaskCompletionSource) this.b, task);
            default:
                return ParseUser.R((ParseUser) this.b, task);
        }
    }

}
