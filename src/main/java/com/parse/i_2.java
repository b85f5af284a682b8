/*
 * Routes a completed Task to one of fifteen static helpers chosen by an integer id, passing two
 * stored arguments cast to the types each helper takes. A second constructor fixes the id at 14
 * and stores its arguments in swapped fields, which the default branch reads back in swapped order
 * when calling ParseUser.Y.
 */
package com.parse;

import com.parse.boltsinternal.Capture;
import com.parse.boltsinternal.Continuation;
import com.parse.boltsinternal.Task;
import com.parse.boltsinternal.TaskCompletionSource;

import java.util.List;

/**
 * Generic Continuation implementation that takes two arguments
 * and executes the work specified by the <code>id</code> constant.
 * <p>
 */
public final class i_2 implements Continuation {

    public final Object b;
    public final Object c;
    public final int    a;

    /**
     * In this general form the caller picks the id, and argument1 goes to b and argument2 to c; no
     * type check happens until then casts them.
     */
    public i_2(Object argument1, Object argument2, int id) {
        this.a = id;
        this.b = argument1;
        this.c = argument2;
    }

    /**
     * Id 14 has no case label, so it reaches the default branch; user goes to c and key to b, the
     * reverse of the general constructor's order.
     */
    public i_2(ParseUser user, String key) {
        this.a = 14;
        this.c = user;
        this.b = key;
    }

    @Override
    public Object then(Task task) {
        switch (a) {
            case 0:
                return CachedCurrentUserController.a((CachedCurrentUserController) this.b, (ParseUser) this.c, task);
            case 1:
                return NetworkUserController.b((NetworkUserController) this.b, (ParseRESTUserCommand) this.c, task);
            case 2:
                return OfflineObjectStore.b((ParseObjectStore) this.b, (ParseObjectStore) this.c, task);
            case 3:
                return OfflineObjectStore.e((OfflineObjectStore) this.b, (ParseObject) this.c, task);
            case 4:
                // Case 4 is the only branch that passes b uncast, as a plain Object.
                return OfflineQueryLogic.d(this.b, (String) this.c, task);
            case 5:
                return OfflineStore.y((OfflineStore) this.b, (String) this.c, task);
            case 6:
                return OfflineStore.r((OfflineStore) this.b, (List) this.c, task);
            case 7:
                return OfflineStore.h0((ParseQuery.State) this.b, (ParseSQLiteDatabase) this.c, task);
            case 8:
                return OfflineStore.q((List) this.b, (Capture) this.c, task);
            case 9:
                return OfflineStore.W((TaskCompletionSource) this.b, (String) this.c, task);
            case 10:
                return ParsePinningEventuallyQueue.j((ParsePinningEventuallyQueue) this.b, (String) this.c, task);
            case 11:
                return ParsePinningEventuallyQueue.a((ParsePinningEventuallyQueue) this.b, (EventuallyPin) this.c, task);
            case 12:
                return ParseObject.q((ParseObject) this.b, (String) this.c, task);
            case 13:
                return ParseObject.J((List) this.b, (Task) this.c, task);
            default:
                // Reads c as the user and b as the key, matching the shortcut constructor, so new
                // i_2(user, "name") calls ParseUser.Y(user, "name", task).
                return ParseUser.Y((ParseUser) this.c, (String) this.b, task);
        }
    }

}
