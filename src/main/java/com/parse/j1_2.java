package com.parse;

import com.parse.boltsinternal.Continuation;
import com.parse.boltsinternal.Task;

/**
 * Generic Continuation implementation that takes an argument of type {@code ParsePinningEventuallyQueue}
 * and executes the work specified by the {@code id} constant.
 * <p>
 */
public final class j1_2 implements Continuation {

    /**
     * The same queue is passed to whichever branch the id selects.
     */
    public final ParsePinningEventuallyQueue b;
    public final int           a;

    public j1_2(ParsePinningEventuallyQueue queue, int id) {
        this.a = id;
        this.b = queue;
    }

    @Override
    public Object then(Task task) {
        // Ids 0 and 1 are explicit. Any other id, including 2, takes the default branch.
        switch (a) {
            case 0:
                return ParsePinningEventuallyQueue.o(this.b, task);
            case 1:
                return ParsePinningEventuallyQueue.c(this.b, task);
            default:
                return ParsePinningEventuallyQueue.d(this.b, task);
        }
    }

}
