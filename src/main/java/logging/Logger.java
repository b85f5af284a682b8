package logging;

/** The app's logging under another name: see logging.Log2. */
public final class Logger extends logging.Log2 {
    private Logger() {
    }
}
