/*
 * Loads a MutableRenviTro's external URL through the content processor; a null URL or a null
 * factory result makes it do nothing.
 */
package app.entrypoint

import app.content.WebContentRequest
import app.renvitro.MutableRenviTro

internal class SiteSelectHandler(
    private val owner: EntryPointDependenciesImpl,
) : Function1<MutableRenviTro, Unit> {
    override fun invoke(renviTro: MutableRenviTro) {
        WebContentRequest.FACTORY.create(renviTro.externalUrl ?: return)?.let {
            owner.contentProcessor.loadContent(it)
        }
    }
}
