package app.entrypoint

import app.renvitro.MutableRenviTro

/**
 * Delegates to handleRenviTro with the URL object itself, not a copy.
 */
internal class ContentEventForwarder(private val dependencies: EntryPointDependenciesImpl) {

    operator fun invoke(it: MutableRenviTro) {
        EntryPointDependenciesImpl.handleRenviTro(dependencies, it)
    }
}
