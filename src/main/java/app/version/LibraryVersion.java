/*
 * Holds an immutable library name and version pair, both required to be non-null by the
 * constructor. Equality is judged against any VersionInfo through its getters, and the hash mixes
 * both fields.
 */
package app.version;

import java.util.Objects;

import javax.annotation.Nonnull;

public final class LibraryVersion extends VersionInfo {

    public LibraryVersion(String libraryName, String version) {
        Objects.requireNonNull(libraryName, "Null libraryName");
        this.libraryName = libraryName;
        Objects.requireNonNull(version, "Null version");
        this.version = version;
    }

    @Nonnull
    @Override
    public final String getLibraryName() {
        return this.libraryName;
    }

    public final String libraryName;

    @Nonnull
    @Override
    public final String getVersion() {
        return this.version;
    }

    public final String version;

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any VersionInfo with the same name and version counts as equal, not only another
        // LibraryVersion.
        if (o instanceof VersionInfo) {
            VersionInfo that = (VersionInfo) o;
            return this.libraryName.equals(that.getLibraryName()) && this.version.equals(that.getVersion());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Starts at 1, then for each field multiplies by 1000003 and XORs in that field's hash.
        // Swapping the name and version therefore gives a different hash.
        int h = 1;
        h *= 1000003;
        h ^= this.libraryName.hashCode();
        h *= 1000003;
        h ^= this.version.hashCode();
        return h;
    }

    @Override
    public final String toString() {
        return "LibraryVersion{"
                + "libraryName=" + libraryName + ", "
                + "version=" + version
                + "}";
    }
}
