/*
 * Carries four untyped arguments and an integer id so a single Continuation can forward a
 * completed Task to one of six static helpers. The general constructor fills the fields in the
 * order b, d, e, c, and three typed constructors fix the id at 1, 2 or 5 and place their arguments
 * in the fields that the matching switch branch reads.
 */
package com.parse;

import com.parse.boltsinternal.Capture;
import com.parse.boltsinternal.Continuation;
import com.parse.boltsinternal.Task;
import com.parse.boltsinternal.TaskCompletionSource;
import com.parse.http.ParseHttpRequest;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Generic Continuation implementation that takes multiple arguments
 * and executes the work specified by the <code>id</code> constant.
 * <p>
 */
public final class l0_2 implements Continuation {

    public final Object  b;
    public final Object  d;
    public final Object  e;
    public final Object  c;
    public final int     a;

    /**
     * Arguments map to fields b, d, e, c, not b, c, d, e, and callers building ids 0, 3 or 4 this
     * way must follow that order.
     */
    public l0_2(Object argument1, Object argument2, Object argument3, Object argument4, int id) {
        this.a = id;
        this.b = argument1;
        this.d = argument2;
        this.e = argument3;
        this.c = argument4;
    }

    public l0_2(OfflineStore store, ParseObject object, ParseQuery.State state, ParseSQLiteDatabase db) {
        this.a = 1;
        this.d = store;
        this.b = object;
        this.e = state;
        this.c = db;
    }

    /**
     * The object goes to b even though it is the third parameter, because branch 2 reads the queue
     * from d, the command from e and the object from b.
     */
    public l0_2(ParsePinningEventuallyQueue queue, ParseRESTCommand command, ParseObject object, TaskCompletionSource tcs) {
        this.a = 2;
        this.d = queue;
        this.e = command;
        this.b = object;
        this.c = tcs;
    }

    /**
     * Id 5 is handled by the default branch, so any id outside 0 to 4 behaves the same; key is
     * stored in e and exceptionEncountered in c.
     */
    public l0_2(Capture objectId, AtomicBoolean completed, AtomicBoolean exceptionEncountered, String key) {
        this.a = 5;
        this.b = objectId;
        this.d = completed;
        this.c = exceptionEncountered;
        this.e = key;
    }

    @Override
    public Object then(Task task) {
        switch (a) {
            case 0:
                return OfflineStore.K((ParseObject) this.b, (JSONObject) this.d, (String) this.e, (ParseSQLiteDatabase) this.c, task);
            case 1:
                return OfflineStore.d0((OfflineStore) this.d, (ParseObject) this.b, (ParseQuery.State) this.e, (ParseSQLiteDatabase) this.c, task);
            case 2:
                return ParsePinningEventuallyQueue.k((ParsePinningEventuallyQueue) this.d, (ParseRESTCommand) this.e, (ParseObject) this.b, (TaskCompletionSource) this.c, task);
            case 3:
                return ParseRequest.c((ParseRequest) this.b, (ParseHttpClient) this.d, (ParseHttpRequest) this.e, (ProgressCallback) this.c, task);
            case 4:
                return ParseFile.o((ParseFile) this.b, (Task) this.d, (String) this.e, (ProgressCallback) this.c, task);
            default:
                return ParseObject.O((Capture) this.b, (AtomicBoolean) this.d, (AtomicBoolean) this.c, (String) this.e, task);
        }
    }

}
