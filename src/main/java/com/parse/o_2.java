/*
 * Runs one of two static helpers with two stored arguments chosen by an id: id 0 calls
 * FileObjectStore.b, and every other id calls ParseFile.p, casting c to Integer.
 */
package com.parse;

import java.util.concurrent.Callable;

/**
 * Generic Callable implementation.
 * <p>
 */
public final class o_2 implements Callable {

    public final Object b;
    public final Object c;
    public final int    a;

    public o_2(Object argument1, Object argument2, int id) {
        this.a = id;
        this.b = argument1;
        this.c = argument2;
    }

    @Override
    public Object call() {
        switch (a) {
            case 0:
                return FileObjectStore.b((FileObjectStore) this.b, (ParseObject) this.c);
            default:
                return ParseFile.p((ProgressCallback) this.b, (Integer) this.c);
        }
    }

}
