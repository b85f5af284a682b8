package com.parse;

import com.parse.boltsinternal.Continuation;
import com.parse.boltsinternal.Task;

/**
 * Generic Continuation implementation that takes two arguments. The first is
 * of type {@code ParseObject} and the second is of type {@code ParseOperationSet}
 * and executes the work specified by the {@code id} constant.
 * <p>
 */
public final class g1_2 implements Continuation {

    /**
     * The same object and operation set reach every branch; only the static method that is called
     * changes.
     */
    public final ParseObject      b;
    public final ParseOperationSet   c;
    public final int a;

    public g1_2(ParseObject object, ParseOperationSet operations, int id) {
        this.a = id;
        this.b = object;
        this.c = operations;
    }

    @Override
    public Object then(Task task) {
        // Ids 0 and 1 are explicit. Any other id, including 2, falls to the default branch.
        switch (a) {
            case 0:
                return ParseObject.G(this.b, this.c, task);
            case 1:
                return ParseObject.M(this.b, this.c, task);
            default:
                return ParseObject.D(this.b, this.c, task);
        }
    }

}
