/*
 * Runnable posted by TordelorSite.getSiteTheme that calls onSiteThemeUpdated on every listener
 * still referenced in SiteTheme.listeners, skipping entries whose referent was collected.
 */
package tordelor.site;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public final class ThemeUpdateNotifier implements Runnable {
    @Override
    public final void run() {
        Iterator<WeakReference<SiteTheme.Listener>> iterator = SiteTheme.listeners.iterator();

        while (iterator.hasNext()) {
            SiteTheme.Listener listener = iterator.next().get();

            if (listener != null) {
                listener.onSiteThemeUpdated();
            }
        }
    }
}
