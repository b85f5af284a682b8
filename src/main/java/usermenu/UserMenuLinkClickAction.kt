/*
 * Closes the menu first, then hands the clicked link to the view model's link callback.
 */
package usermenu

import app.api.sequencer.MenuLink

class UserMenuLinkClickAction(val viewModel: UserMenuViewModel, val link: MenuLink): () -> Unit {
    override fun invoke() {
        viewModel.onClose()
        viewModel.onClickLink(link)
    }
}
