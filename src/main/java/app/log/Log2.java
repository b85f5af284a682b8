package app.log;

/** The app's logging under another name: see logging.Log2. */
public final class Log2 extends logging.Log2 {
    private Log2() {
    }
}
