/*
 * Function0 adapter whose kind picks the value: 0 returns the cached app URL from AppSettings, and
 * any other kind returns the package name. The two shared instances cover both cases.
 */
package app.audit;

import kotlin.jvm.functions.Function0;

public final class AppInfoProvider implements Function0 {
    public final int kind;

    public AppInfoProvider(int i) {
        kind = i;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return AppSettings.getAppUrl();
            default:
                return AppSettings.getPackageName();
        }
    }

    public static final AppInfoProvider URL_PROVIDER = new AppInfoProvider(0);
    public static final AppInfoProvider PACKAGE_PROVIDER = new AppInfoProvider(1);
}
