/*
 * Shows the user menu as a dropdown popup below the activity's anchor view. The outer coroutine
 * suspends on menuLoader for the activity, sizes a focusable PopupWindow, picks the theme from
 * settingsProvider or the default, and builds a footer only when a MenuFooter was given. The
 * footer's UserMenuResultHandler and the inner DismissPopupFunction both close that same window.
 * ShowUserMenuCoroutine then runs on the main dispatcher, where it builds the UserMenuViewModel,
 * inflates it as the popup content and shows it.
 */
package usermenu

import androidx.appcompat.app.AppCompatActivity as Activity2
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import app.api.sequencer.MenuFooter
import app.api.sequencer.UserMenuApiResponse
import app.content.viewmodel.FooterTheme
import app.content.viewmodel.NavigationFooterViewModel
import app.content.viewmodel.ThemedMenuFooter
import app.menu.BaseMenuViewModel
import app.renvitro.MutableRenviTro
import app.ui.bindings.ViewModelInflation.inflateWithViewModel as inflateViewModel
import edu.sfsu.m.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import theme.UserMenuTheme

class PresentUserMenuCoroutine (private val presenter: UserMenuDependencies,
                                private val menu: MenuFooter?,
                                private val userMenu: UserMenuApiResponse) {

    suspend operator fun invoke(): Unit {
        val activity = presenter.menuLoader()

        // If the activity has no anchor view, nothing is shown and no popup is created.
        val view = activity.findViewById<View>(R.id.anchor) ?: return
        val window = PopupWindow().apply {
            width = presenter.resourceProvider.getDimension(R.dimen.user_menu_width).toInt()
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            isFocusable = true
        }

        // When settingsProvider returns null, the default theme built from the resource provider
        // is used.
        val theme = presenter.settingsProvider() ?: UserMenuTheme.factory.createDefault(presenter.resourceProvider)

        val footer = menu?.let {
            NavigationFooterViewModel(
                ThemedMenuFooter(
                it,
                FooterTheme(theme.linkBackgroundColor, theme.linkColor, theme.footerTextColor)),
                UserMenuResultHandler(presenter, window))
        }

        // Inflating views and showing the popup touch the UI, so they run on the main thread.
        withContext(Dispatchers.Main) {
            ShowUserMenuCoroutine(presenter, userMenu, theme, activity, window, footer, view)()
        }
    }

    class UserMenuResultHandler(private val presenter: UserMenuDependencies,
                                private val window: PopupWindow): (MutableRenviTro) -> Unit {

        /**
         * Passes the chosen footer result on first, then closes the popup it came from.
         */
        override fun invoke(url: MutableRenviTro) {
            presenter.onResultSelected(url)
            window.dismiss()
        }
    }

    class ShowUserMenuCoroutine(
        private val presenter: UserMenuDependencies,
        private val userMenu: UserMenuApiResponse,
        private val theme: UserMenuTheme,
        private val activity: Activity2,
        private val window: PopupWindow,
        private val footer: NavigationFooterViewModel?,
        private val anchor: View) {

        operator fun invoke(): Unit {
            val viewModel: BaseMenuViewModel = UserMenuViewModel(presenter.resourceProvider,
                userMenu,
                theme,
                UserMenuHelpers.shouldShowClose(activity),
                presenter.onClickLink,
                DismissPopupFunction(window),
                footer)

            // The content view has to be set before showAsDropDown, which displays whatever the
            // popup holds; the footer, if any, arrives as the view model's last item.
            window.contentView = inflateViewModel(activity, viewModel.menuIndex, viewModel, null, null)
            window.showAsDropDown(anchor)
        }

        class DismissPopupFunction(private val popupWindow: PopupWindow) : () -> Unit {
            override fun invoke() {
                popupWindow.dismiss()
            }
        }
    }
}
