/*
 * Maps an integer id to one of twelve static helpers that take only the completed Task. Twelve
 * shared instances, one for each id from 0 to 11, are created once at class load so callers can
 * reuse them instead of allocating new ones; because the only field is the final id, one instance
 * can serve any number of tasks.
 */
package com.parse;

import com.parse.boltsinternal.Continuation;
import com.parse.boltsinternal.Task;

/**
 * Generic Continuation implementation that takes no argument
 * and executes the work specified by the {@code id} constant.
 * <p>
 */
public final class m_2 implements Continuation {

    /**
     * Field letters b through m match ids 0 through 11 in order; for example, k holds id 9 and
     * routes to TaskQueue.b.
     */
    public static final m_2 b = new m_2(0);
    public static final m_2 c = new m_2(1);
    public static final m_2 d = new m_2(2);
    public static final m_2 e = new m_2(3);
    public static final m_2 f = new m_2(4);
    public static final m_2 g = new m_2(5);
    public static final m_2 h = new m_2(6);
    public static final m_2 i = new m_2(7);
    public static final m_2 j = new m_2(8);
    public static final m_2 k = new m_2(9);
    public static final m_2 l = new m_2(10);
    public static final m_2 m = new m_2(11);

    public final int a;

    public m_2(int id) {
        this.a = id;
    }

    @Override
    public Object then(Task task) {
        switch (a) {
            case 0:
                return EventuallyPin.Q(task);
            case 1:
                return OfflineQueryLogic$2.a(task);
            case 2:
                return ParseSQLiteDatabase.n(task);
            case 3:
                return ParseSQLiteDatabase.j(task);
            case 4:
                return ParseSQLiteDatabase.f(task);
            case 5:
                return ParseSQLiteDatabase.z(task);
            case 6:
                return ParseSQLiteDatabase.x(task);
            case 7:
                return ParseSQLiteDatabase.v(task);
            case 8:
                return ParseSQLiteDatabase.c(task);
            case 9:
                return TaskQueue.b(task);
            case 10:
                return ParseObject.L(task);
            // Id 11 and any id outside 0 to 10 reach ParseUser.a0.
            default:
                return ParseUser.a0(task);
        }
    }

}
