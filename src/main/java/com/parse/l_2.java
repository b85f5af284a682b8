package com.parse;

import com.parse.boltsinternal.Continuation;
import com.parse.boltsinternal.Task;

import java.util.List;

/**
 * Generic Continuation implementation that takes an argument of type <code>List</code>
 * and executes the work specified by the <code>id</code> constant.
 * <p>
 */
public final class l_2 implements Continuation {

    /**
     * The same list is passed to whichever branch the id selects.
     */
    public final List b;
    public final int  a;

    public l_2(List list, int id) {
        this.a = id;
        this.b = list;
    }

    @Override
    public Object then(Task task) {
        // Only id 0 has its own branch; every other id takes the default branch.
        switch (a) {
            case 0:
                return EventuallyPin.R(this.b, task);
            default:
                return OfflineStore.m(this.b, task);
        }
    }

}
