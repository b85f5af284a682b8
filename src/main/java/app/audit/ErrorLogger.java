/*
 * Three-argument callback that ignores its first argument and logs the second as the message and
 * the third as the cause through Log2.error. Arguments of the wrong types throw
 * ClassCastException.
 */
package app.audit;

import kotlin.Unit;

import logging.Log2;

import kotlin.jvm.functions.Function3;

public final class ErrorLogger implements Function3 {
    public static final ErrorLogger INSTANCE = new ErrorLogger();

    @Override
    public final Object invoke(Object source, Object rawMessage, Object rawCause) {
        String message = (String) rawMessage;
        Throwable cause = (Throwable) rawCause;
        Log2.error(cause, message);
        return Unit.INSTANCE;
    }
}
