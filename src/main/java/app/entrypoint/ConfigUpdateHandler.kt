/*
 * Forwards each MutableRenviTro it receives to the owner's openPage as a one-argument callback.
 */
package app.entrypoint

import app.renvitro.MutableRenviTro

private class ConfigUpdateHandler(
    private val owner: EntryPointDependenciesImpl,
) : Function1<MutableRenviTro, Unit> {
    override fun invoke(renviTro: MutableRenviTro) {
        owner.openPage(renviTro)
    }
}
