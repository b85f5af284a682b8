/*
 * Builds a new ContentStack on the dependencies' scope whose resolver combines the flag,
 * ContentTypeLookup and a ContentResolverProvider over the same dependencies.
 */
package app.entrypoint

import content.stack.ContentStack
import navigation.resolver.CompositeResolver

internal class ContentStackCreatorRef(private val dependencies: EntryPointDependenciesImpl) {

    operator fun invoke(flag: Boolean) = ContentStack(
        dependencies.scope,
        CompositeResolver(
            flag,
            ContentTypeLookup,
            ContentResolverProvider(dependencies)
        )
    )
}
