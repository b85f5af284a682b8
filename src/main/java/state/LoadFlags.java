package state;

/**
 * Process-wide page-load state. pageLoadPending is true while a page load waits for its first
 * successful response; PageCacheInterceptor clears it when one arrives.
 */
public final class LoadFlags {
    public static volatile boolean pageLoadPending;

    private LoadFlags() {}
}
