package snackbar

import app.content.viewmodel.SplashViewModel
import app.menu.BaseMenuViewModel

/**
 * Holds the splash that SnackbarBinding2 binds into its container, beside the snackbar anchor.
 */
class SnackbarViewModel(menuIndex: Int, @JvmField val splash: SplashViewModel?) : BaseMenuViewModel(menuIndex)
