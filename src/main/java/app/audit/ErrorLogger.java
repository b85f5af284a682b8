package app.audit;

import kotlin.Unit;

import timber.log.Timber;

import kotlin.jvm.functions.Function3;

public final class ErrorLogger implements Function3 {
    public static final ErrorLogger INSTANCE = new ErrorLogger();

    @Override
    public final Object invoke(Object source, Object rawMessage, Object rawCause) {
        String message = (String) rawMessage;
        Throwable cause = (Throwable) rawCause;
        Timber.e(cause, message);
        return Unit.INSTANCE;
    }
}
