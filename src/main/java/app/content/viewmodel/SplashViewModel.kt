package app.content.viewmodel

import app.menu.BaseMenuViewModel
import edu.sfsu.m.R

/**
 * Content shown while the site has not answered yet: the splash background and logo with the busy
 * animation. It holds no state.
 */
class SplashViewModel : BaseMenuViewModel(R.layout.splash_view_model)
