/*
 * Function0 adapter switched on kind: 0 yields the current epoch time in whole seconds as a Long,
 * and any other value yields TordelorSite.baseUrl.
 */
package app.audit;

import tordelor.site.TordelorSite;

import kotlin.jvm.functions.Function0;

public final class VersionProvider implements Function0 {
    public final int kind;

    public VersionProvider(int i) {
        kind = i;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                // current time in seconds
                return System.currentTimeMillis() / 1000L;
            }
            default:
                return TordelorSite.baseUrl;
        }
    }

    /**
     * Kind 1, so it returns the site base URL, not a time.
     */
    public static final VersionProvider VERSION_PROVIDER = new VersionProvider(1);
}
