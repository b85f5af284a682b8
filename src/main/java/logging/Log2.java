/*
 * Each method hands the message, and the throwable where one is given, to Timber at one fixed
 * priority, so messages reach whatever trees have been planted. The many names share five
 * priorities: verbose; debug (d, debug); info (i, info, log); warn (w, warn, warning,
 * warnException); and error (e, error, exception, errorException).
 */
package logging;

import timber.log.Timber;

/**
 * The app's logging calls, handed on to Timber (the trees planted through setLogger: the console or
 * the event logger). The other logging names of the app (Logger, BridgeLog, AppLog, Log) are this
 * class under another name.
 */
public class Log2 {
    /**
     * The constructor is protected so the other logging names can subclass this class, while
     * callers use only the static methods.
     */
    protected Log2() {
    }

    /**
     * Each call plants one more tree instead of replacing the last, so calling it twice sends
     * every later message to both trees.
     */
    public static void setLogger(Timber.Tree tree) {
        Timber.plant(tree);
    }

    /**
     * verbose, log and warning take no throwable, unlike the other names.
     */
    public static void verbose(String message) {
        Timber.v(message);
    }

    public static void d(String message) {
        Timber.d(message);
    }

    public static void d(Throwable t, String message) {
        Timber.d(t, message);
    }

    public static void debug(String message) {
        Timber.d(message);
    }

    public static void debug(Throwable t, String message) {
        Timber.d(t, message);
    }

    public static void i(String message) {
        Timber.i(message);
    }

    public static void i(Throwable t, String message) {
        Timber.i(t, message);
    }

    public static void info(String message) {
        Timber.i(message);
    }

    public static void info(Throwable t, String message) {
        Timber.i(t, message);
    }

    public static void log(String message) {
        Timber.i(message);
    }

    public static void w(String message) {
        Timber.w(message);
    }

    public static void w(Throwable t, String message) {
        Timber.w(t, message);
    }

    public static void warn(String message) {
        Timber.w(message);
    }

    public static void warn(Throwable t, String message) {
        Timber.w(t, message);
    }

    public static void warning(String message) {
        Timber.w(message);
    }

    public static void warnException(Throwable t, String message) {
        Timber.w(t, message);
    }

    public static void e(String message) {
        Timber.e(message);
    }

    public static void e(Throwable t, String message) {
        Timber.e(t, message);
    }

    public static void error(String message) {
        Timber.e(message);
    }

    public static void error(Throwable t, String message) {
        Timber.e(t, message);
    }

    /**
     * exception logs at error priority, not at warn like warnException.
     */
    public static void exception(Throwable t, String message) {
        Timber.e(t, message);
    }

    public static void errorException(Throwable t, String message) {
        Timber.e(t, message);
    }
}
