package applog;

/** The app's logging under another name: see logging.Log2. */
public final class Log extends logging.Log2 {
    private Log() {
    }
}
