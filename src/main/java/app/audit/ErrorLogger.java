package app.audit;

import welbemex.tordelor.application.TordelorApplication;

import app.support.Unit;

import timber.log.Timber;

import functions.Function3;

public final class ErrorLogger implements Function3 {
    public static final ErrorLogger INSTANCE = new ErrorLogger();

    @Override
    public final Object invoke(Object source, Object rawMessage, Object rawCause) {
        String message = (String) rawMessage;
        Throwable cause = (Throwable) rawCause;
        String logTag = TordelorApplication.logTag;
        Timber.e(cause, message);
        return Unit.INSTANCE;
    }
}
