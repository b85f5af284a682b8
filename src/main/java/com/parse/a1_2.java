package com.parse;

import com.parse.boltsinternal.Capture;

import java.util.concurrent.Callable;

/**
 * Generic Callable implementation that takes an argument of type <code>Object</code>
 * and executes the work specified by the <code>id</code> constant.
 * <p>
 */
public final class a1_2 implements Callable {

    /**
     * Held as Object and cast only inside call(), so an argument of the wrong type surfaces as
     * ClassCastException when call runs.
     */
    public final Object b;
    public final int    a;

    public a1_2(Object argument, int id) {
        this.a = id;
        this.b = argument;
    }

    @Override
    public Object call() {
        // Only id 0 has its own branch; every other id takes the default branch.
        switch (a) {
            case 0:
                return ParseAuthenticationManager.a((AuthenticationCallback) this.b);
            default:
                return ParseObject.w((Capture) this.b);
        }
    }

}
