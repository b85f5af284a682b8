package app.logging;

/** Log tags under another name: see logging.LogSetup. */
public final class LogSetup extends logging.LogSetup {
    private LogSetup() {
    }
}
