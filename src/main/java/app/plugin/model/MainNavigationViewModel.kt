package app.plugin.model

import androidx.lifecycle.ViewModel

/**
 * View model of a plugin screen with a drawer (MainActivityBinding), which reads no member of it.
 */
class MainNavigationViewModel : ViewModel()
