/*
 * Holds four untyped arguments and an integer id and, when a Task completes, forwards them with
 * the task to one of five static helpers selected by the id. The general constructor fills b, d,
 * e, c in that order, and a typed constructor fixes id 3 for a database call.
 */
package com.parse;

import com.parse.boltsinternal.Capture;
import com.parse.boltsinternal.Continuation;
import com.parse.boltsinternal.Task;
import com.parse.boltsinternal.TaskCompletionSource;

/**
 * Generic Continuation implementation that takes four arguments of type <code>Object</code>
 * and executes the work specified by the {@code id} constant.
 * <p>
 */
public final class m0_2 implements Continuation {

    public final Object  b;
    public final Object  d;
    public final Object  e;
    public final Object  c;
    public final int     a;

    public m0_2(Object argument1, Object argument2, Object argument3, Object argument4, int id) {
        this.a = id;
        this.b = argument1;
        this.d = argument2;
        this.e = argument3;
        this.c = argument4;
    }

    /**
     * The database stays in c and the three strings go to b, d and e, because branch 3 reads c
     * first and then b, d and e.
     */
    public m0_2(ParseSQLiteDatabase database, String collection, String where, String[] args) {
        this.a = 3;
        this.c = database;
        this.b = collection;
        this.d = where;
        this.e = args;
    }

    @Override
    public Object then(Task task) {
        switch (a) {
            case 0:
                return OfflineStore.j((OfflineStore) this.b, (ParseQuery.State) this.d, (ParseUser) this.e, (ParseSQLiteDatabase) this.c, task);
            case 1:
                return OfflineStore.P((OfflineStore) this.b, (Capture) this.d, (ParseObject) this.e, (ParseSQLiteDatabase) this.c, task);
            case 2:
                return ParsePinningEventuallyQueue.l((ParsePinningEventuallyQueue) this.b, (ParseObject) this.d, (ParseRESTCommand) this.e, (TaskCompletionSource) this.c, task);
            case 3:
                return ParseSQLiteDatabase.b((ParseSQLiteDatabase) this.c, (String) this.b, (String) this.d, (String[]) this.e, task);
            // Id 4, any higher id and any negative id all land here.
            default:
                return ParseFile.i((ParseFile) this.b, (String) this.d, (ProgressCallback) this.e, (Task) this.c, task);
        }
    }

}
