package com.parse;

import com.parse.boltsinternal.Continuation;
import com.parse.boltsinternal.Task;

/**
 * Generic Continuation implementation that takes an argument of type <code>ParseUser</code>
 * and executes the work specified by the <code>id</code> constant.
 * <p>
 */
public final class h_2 implements Continuation {

    /**
     * The same user is passed to whichever branch the id selects.
     */
    public final ParseUser b;
    public final int    a;

    public h_2(ParseUser user, int id) {
        this.a = id;
        this.b = user;
    }

    @Override
    public Object then(Task task) {
        // Only id 0 has its own branch; every other id takes the default branch.
        switch (a) {
            case 0:
                return CachedCurrentUserController.f(this.b, task);
            default:
                return ParseUser.V(this.b, task);
        }
    }

}
