package com.parse;

import com.parse.boltsinternal.Continuation;
import com.parse.boltsinternal.Task;

/**
 * Generic Continuation implementation that takes an argument of type {@code ParseObject}
 * and executes the work specified by the {@code id} constant.
 * <p>
 */
public final class t_2 implements Continuation {

    /**
     * The same object is passed to whichever branch the id selects.
     */
    public final ParseObject      b;
    public final int a;

    public t_2(ParseObject object, int id) {
        this.a = id;
        this.b = object;
    }

    @Override
    public Object then(Task task) {
        // Ids 0 and 1 are explicit. Any other id, including 2, takes the default branch.
        switch (a) {
            case 0:
                return OfflineObjectStore.c(this.b, task);
            case 1:
                return OfflineStore.k0(this.b, task);
            default:
                return ParseObject.x(this.b, task);
        }
    }

}
