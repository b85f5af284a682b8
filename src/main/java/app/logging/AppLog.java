package app.logging;

/** The app's logging under another name: see logging.Log2. */
public final class AppLog extends logging.Log2 {
    private AppLog() {
    }
}
