/*
 * Resolves a drawable name to its resource id in the app's own package.
 */
package app.entrypoint

internal class DrawableIdResolver(private val dependencies: EntryPointDependenciesImpl) {

    operator fun invoke(name: String): Int? {
        val resourceId = EntryPointDependenciesImpl.getResourceProvider(dependencies).resources.getIdentifier(
            name,
            "drawable",
            dependencies.context.packageName
        )
        // getIdentifier returns 0 when nothing matches, which becomes null here.
        return resourceId.takeIf { it > 0 }
    }
}
