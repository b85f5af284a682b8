/*
 * Creates a LibraryVersion when the container asks for it. It fetches the Context from the
 * container, passes it to the extractor, and pairs the returned version with the fixed library
 * name.
 */
package app.version;

import android.content.Context;

import components.ComponentCreator;
import components.ComponentLookup;
import components.RestrictedComponentLookup;

public final class ContextVersionFactory implements ComponentCreator {
    public final String libraryName;
    public final LibraryVersionComponent.VersionExtractor<Context> extractor;

    public ContextVersionFactory(
            String name, LibraryVersionComponent.VersionExtractor<Context> extractor) {
        this.libraryName = name;
        this.extractor = extractor;
    }

    @Override
    public final Object create(ComponentLookup container) {
        String name = libraryName;
        // The container is cast to RestrictedComponentLookup, so any other lookup type fails here
        // with a ClassCastException.
        String version = extractor.extract(
                (Context) ((RestrictedComponentLookup) container).get(Context.class));
        return new LibraryVersion(name, version);
    }
}
