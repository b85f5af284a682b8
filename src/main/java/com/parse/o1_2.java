/*
 * Stores up to five arguments and an id that is fixed by which constructor is used, then forwards
 * them with the completed Task to one of three static helpers. The constructors share fields but
 * give them different meanings, so each branch of then reads the fields in its own order.
 */
package com.parse;

import android.content.ContentValues;

import com.parse.boltsinternal.Continuation;
import com.parse.boltsinternal.Task;

import java.util.Map;

/**
 * Generic Continuation implementation that takes a <code>ParseSQLiteDatabase</code> or two
 * <code>ParseUser</code> arguments and executes the work specified by the <code>id</code> constant.
 * <p>
 */
public final class o1_2 implements Continuation {

    public final Object b;
    public final String c;
    public final Object e;
    public final String d;
    public final Object f;
    public final int    a;

    /**
     * Id 0 keeps args in e and extra in f, and branch 0 passes e before d and f.
     */
    public o1_2(ParseSQLiteDatabase database, String table, String[] args, String clause, String[] extra) {
        this.a = 0;
        this.b = database;
        this.c = table;
        this.e = args;
        this.d = clause;
        this.f = extra;
    }

    /**
     * Id 1 swaps the slots used by id 0: the ContentValues go to f and the trailing array to e,
     * and branch 1 reads them back in that order.
     */
    public o1_2(ParseSQLiteDatabase database, String table, ContentValues args, String clause, String[] extra) {
        this.a = 1;
        this.b = database;
        this.c = table;
        this.f = args;
        this.d = clause;
        this.e = extra;
    }

    /**
     * Id 2 reuses c and d as plain strings and b and e as the two users, matching the order
     * ParseUser.X is called with.
     */
    public o1_2(ParseUser userBeingQueried, ParseUser relatedUser, String email, String key, Map relationshipInfo) {
        this.a = 2;
        this.b = userBeingQueried;
        this.e = relatedUser;
        this.c = email;
        this.d = key;
        this.f = relationshipInfo;
    }

    @Override
    public Object then(Task task) {
        switch (a) {
            case 0:
                return ParseSQLiteDatabase.e((ParseSQLiteDatabase) this.b, this.c, (String[]) this.e, this.d, (String[]) this.f, task);
            case 1:
                return ParseSQLiteDatabase.i((ParseSQLiteDatabase) this.b, this.c, (ContentValues) this.f, this.d, (String[]) this.e, task);
            default:
                return ParseUser.X((ParseUser) this.b, (ParseUser) this.e, this.c, this.d, (Map) this.f, task);
        }
    }
}
