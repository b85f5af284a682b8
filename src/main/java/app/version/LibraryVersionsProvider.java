/*
 * Formats a fixed set of library versions once, at construction, as space-separated "name/version"
 * entries. On each request it appends whatever versions the registry currently holds.
 */
package app.version;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public final class LibraryVersionsProvider implements VersionStringSource {

    public final String versionString;
    public final VersionRegistry versionSource;

    public LibraryVersionsProvider(
            Set<VersionInfo> versions, VersionRegistry versionSource) {
        this.versionString = formatVersions(versions);
        this.versionSource = versionSource;
    }

    /**
     * Joins entries in iteration order with single spaces. For example, libraries a at 1 and b at
     * 2 give "a/1 b/2", and an empty set gives "".
     */
    public static String formatVersions(Set<VersionInfo> set) {
        StringBuilder sb = new StringBuilder();

        Iterator<VersionInfo> iterator = set.iterator();
        while (iterator.hasNext()) {
            VersionInfo version = iterator.next();

            sb.append(version.getLibraryName()).append('/').append(version.getVersion());
            if (iterator.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    /**
     * Returns the concatenated string of versions and extra version providers.
     */
    @Override
    public final String getVersionString() {
        Set<VersionInfo> extraVersions;
        synchronized (versionSource.registeredVersions) {
            // This unmodifiable view is used only to test whether the registry holds any versions.
            extraVersions = Collections.unmodifiableSet((Set<VersionInfo>) versionSource.registeredVersions);
        }

        if (extraVersions.isEmpty()) {
            return versionString;
        }

        Set<VersionInfo> currentVersions;
        synchronized (versionSource.registeredVersions) {
            // Copying under the lock lets the formatting run without holding it. The LinkedHashSet
            // keeps the registry's iteration order.
            currentVersions = new LinkedHashSet<>((Set<VersionInfo>) versionSource.registeredVersions);
        }
        return versionString + ' ' + formatVersions(currentVersions);
    }
}
