package com.parse;

import com.parse.boltsinternal.Capture;
import com.parse.boltsinternal.Continuation;
import com.parse.boltsinternal.Task;

import java.io.File;

/**
 * Generic Continuation implementation that takes three arguments of type <code>Object</code>
 * and executes the work specified by the <code>id</code> constant.
 * <p>
 */
public final class r implements Continuation {

    public final Object  b;
    public final Object  c;
    public final Object  d;
    public final int     a;

    public r(Object argument1, Object argument2, Object argument3, int id) {
        this.a = id;
        this.b = argument1;
        this.c = argument2;
        this.d = argument3;
    }

    @Override
    public Object then(Task task) {
        switch (a) {
            case 0:
                return NetworkObjectController.a((NetworkObjectController) this.b, (ParseObject.State) this.c, (ParseDecoder) this.d, task);
            case 1:
                return OfflineQueryLogic$6.a((OfflineQueryLogic.ConstraintMatcher) this.b, (ParseObject) this.c, (ParseSQLiteDatabase) this.d, task);
            case 2:
                return OfflineStore.a0((Capture) this.b, (ParseSQLiteDatabase) this.c, (String[]) this.d, task);
            case 3:
                return OfflineStore.T((Capture) this.b, (OfflineQueryLogic.ConstraintMatcher) this.c, (ParseSQLiteDatabase) this.d, task);
            case 4:
                return OfflineStore.h((String) this.b, (Capture) this.c, (ParseSQLiteDatabase) this.d, task);
            case 5:
                return ParseFileController.a((ParseFileController) this.b, (ParseFile.State) this.c, (File) this.d, task);
            case 6:
                return ParseObject.K((ParseObject) this.b, (ParseOperationSet) this.c, (String) this.d, task);
            case 7:
                return ParsePinningEventuallyQueue.m((ParsePinningEventuallyQueue) this.b, (EventuallyPin) this.c, (ParseOperationSet) this.d, task);
            case 8:
                return ParseSQLiteDatabase.r((ParseSQLiteDatabase) this.b, (String) this.c, (String[]) this.d, task);
            case 9:
                return ParseUser.W((ParseUser) this.b, (ParseOperationSet) this.c, (String) this.d, task);
            default:
                return ParseInstallation.R((ParseInstallation) this.b, (String) this.c, (Task) this.d, task);
        }
    }

}
