/*
 * Bundles three untyped arguments with an integer id so one Continuation class can pass a
 * completed Task to one of ten static helpers. Arguments are stored in b, c and d in constructor
 * order, and every branch reads them back in that same order, cast to the helper's parameter
 * types.
 */
package com.parse;

import android.content.ContentValues;

import com.parse.boltsinternal.Capture;
import com.parse.boltsinternal.Continuation;
import com.parse.boltsinternal.Task;
import com.parse.boltsinternal.TaskCompletionSource;

import java.util.Map;

import org.json.JSONObject;

/**
 * Generic Continuation implementation that takes three arguments of type <code>Object</code>
 * and executes the work specified by the <code>id</code> constant.
 * <p>
 */
public final class q_2 implements Continuation {

    public final Object  b;
    public final Object  c;
    public final Object  d;
    public final int     a;

    /**
     * Nothing checks the arguments against the id here, so a wrong pairing fails with a
     * ClassCastException only when then runs.
     */
    public q_2(Object argument1, Object argument2, Object argument3, int id) {
        this.a = id;
        this.b = argument1;
        this.c = argument2;
        this.d = argument3;
    }

    @Override
    public Object then(Task task) {
        // Ids 0 to 8 have their own labels, while 9 and any other value reach ParseQuery.a.
        switch (a) {
            case 0:
                return NetworkObjectController.b((NetworkObjectController) this.b, (ParseObject.State) this.c, (ParseDecoder) this.d, task);
            case 1:
                return OfflineQueryLogic$9.a((OfflineQueryLogic.ConstraintMatcher) this.b, (ParseObject) this.c, (ParseSQLiteDatabase) this.d, task);
            case 2:
                return OfflineStore.p((ParseObject) this.b, (JSONObject) this.c, (Map) this.d, task);
            case 3:
                return OfflineStore.N((OfflineStore) this.b, (Capture) this.c, (ParseSQLiteDatabase) this.d, task);
            case 4:
                // Case 4 casts d to a byte array, so the caller must store a byte[] itself there,
                // not a boxed or wrapped form.
                return ParseFileController.b((ParseFileController) this.b, (ParseFile.State) this.c, (byte[]) this.d, task);
            case 5:
                return ParseObject.C((ParseObject) this.b, (ParseObject.State) this.c, (ParseOperationSet) this.d, task);
            case 6:
                return ParsePinningEventuallyQueue.e((ParsePinningEventuallyQueue) this.b, (String) this.c, (TaskCompletionSource) this.d, task);
            case 7:
                return ParsePinningEventuallyQueue.i((ParsePinningEventuallyQueue) this.b, (EventuallyPin) this.c, (String) this.d, task);
            case 8:
                return ParseSQLiteDatabase.h((ParseSQLiteDatabase) this.b, (String) this.c, (ContentValues) this.d, task);
            default:
                return ParseQuery.a((ParseQuery) this.b, (ParseQuery.State) this.c, (TaskCompletionSource) this.d, task);
        }
    }

}
