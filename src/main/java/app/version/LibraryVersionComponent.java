/*
 * Produces component specs that register a VersionInfo. One kind wraps a fixed name and version as
 * a constant. The other declares a Context requirement and computes the version from that Context
 * when the component is created.
 */
package app.version;

import android.content.Context;

import components.ComponentSpec;
import components.ConstantCreator;
import components.Requirement;

public final class LibraryVersionComponent {

    public static ComponentSpec<?> create(String name, String version) {
        LibraryVersion lib = new LibraryVersion(name, version);
        ComponentSpec.Builder builder = ComponentSpec.builder(VersionInfo.class);

        builder.type = 1;
        builder.factory = new ConstantCreator(lib);

        return builder.build();
    }

    public static ComponentSpec<?> createWithContext(
            String name, LibraryVersionComponent.VersionExtractor<Context> extractor) {
        ComponentSpec.Builder builder = ComponentSpec.builder(VersionInfo.class);
        builder.type = 1;
        // Declaring Context as required lets the container hand a Context to ContextVersionFactory
        // when it builds the version.
        builder.add(Requirement.required(Context.class));
        builder.factory = new ContextVersionFactory(name, extractor);
        return builder.build();
    }

    public interface VersionExtractor<T> {
        String extract(T t);
    }
}
