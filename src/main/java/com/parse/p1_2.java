package com.parse;

import com.parse.boltsinternal.Continuation;
import com.parse.boltsinternal.Task;

/**
 * Generic Continuation implementation that takes two arguments. The first is
 * of type {@code ParseUser} and the second is of type {@code ParseOperationSet}
 * and executes the work specified by the {@code id} constant.
 * <p>
 */
public final class p1_2 implements Continuation {

    /**
     * The same user and operation set reach both branches in the same order.
     */
    public final ParseUser      b;
    public final ParseOperationSet   c;
    public final int a;

    public p1_2(ParseUser user, ParseOperationSet operations, int id) {
        this.a = id;
        this.b = user;
        this.c = operations;
    }

    @Override
    public Object then(Task task) {
        // Only id 0 has its own branch; every other id takes the default branch.
        switch (a) {
            case 0:
                return ParseUser.S(this.b, this.c, task);
            default:
                return ParseUser.U(this.b, this.c, task);
        }

    }

}
