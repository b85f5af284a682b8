/*
 * Stores two untyped arguments and an integer selector so one Continuation class can route a
 * completed Task to any of fourteen static helpers on other classes. When the task finishes, then
 * casts both stored arguments to the types the chosen helper expects and returns that helper's
 * result unchanged.
 */
package com.parse;

import android.database.sqlite.SQLiteOpenHelper;

import com.parse.boltsinternal.Capture;
import com.parse.boltsinternal.Continuation;
import com.parse.boltsinternal.Task;
import com.parse.boltsinternal.TaskCompletionSource;

import java.util.List;

/**
 * Generic Continuation implementation that takes two arguments of type <code>Object</code>
 * and executes the work specified by the <code>id</code> constant.
 * <p>
 * Generic Task API parameters:
 * </p>
 * <ol>
 *   <li>argument1: any object</li>
 *   <li>argument2: any object</li>
 *   <li>id: constant specifying which work to execute</li>
 * </ol>
 */
public final class e_2 implements Continuation {

    public final Object b;
    public final Object c;
    public final int    a;

    /**
     * No types are checked here, so if the id does not match the argument types, the mismatch
     * shows up only as a ClassCastException inside then.
     */
    public e_2(Object argument1, Object argument2, int id) {
        this.a = id;
        this.b = argument1;
        this.c = argument2;
    }

    @Override
    public Object then(Task task) {
        // Case labels 0 through 12 are explicit, and every other value, including 13 and
        // negatives, falls through to the default branch.
        switch (a) {
            case 0:
                return CachedCurrentInstallationController.a((CachedCurrentInstallationController) this.b, (ParseInstallation) this.c, task);
            case 1:
                return OfflineQueryLogic.SubQueryMatcher.a((OfflineQueryLogic.SubQueryMatcher) this.b, (ParseObject) this.c, task);
            case 2:
                // Cases 2 and 4 expect a ParseSQLiteDatabase in c, while case 8 expects one in b,
                // so callers must place it according to the id.
                return OfflineStore.g0((Capture) this.b, (ParseSQLiteDatabase) this.c, task);
            case 3:
                return OfflineStore.j0((TaskCompletionSource) this.b, (ParseObject) this.c, task);
            case 4:
                return OfflineStore.d((OfflineStore.SQLiteDatabaseCallable) this.b, (ParseSQLiteDatabase) this.c, task);
            case 5:
                return ParseCommandCache.c((ParseRESTCommand) this.b, (TaskCompletionSource) this.c, task);
            case 6:
                return ParsePinningEventuallyQueue.q((ParsePinningEventuallyQueue) this.b, (TaskCompletionSource) this.c, task);
            case 7:
                return ParsePinningEventuallyQueue.b((ParsePinningEventuallyQueue) this.b, (EventuallyPin) this.c, task);
            case 8:
                return ParseSQLiteDatabase.o((ParseSQLiteDatabase) this.b, (SQLiteOpenHelper) this.c, task);
            case 9:
                return ParseUser.Q((ParseUser) this.b, (ParseOperationSet) this.c, task);
            case 10:
                return ParseObject.u((ParseACL) this.b, (ParseUser) this.c, task);
            case 11:
                return ParseObject.v((List) this.b, (String) this.c, task);
            case 12:
                return ParseQuery.b((ParseQuery) this.b, (TaskCompletionSource) this.c, task);
            // For example, new e_2(user, pendingTask, 13) lands here and calls ParseUser.Z(user,
            // pendingTask, task), and id 99 does the same.
            default:
                return ParseUser.Z((ParseUser) this.b, (Task) this.c, task);
        }
    }
    
}
