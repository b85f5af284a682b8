package app.bottomnavigation

import androidx.arch.core.util.Function
import app.menu.MenuItem

/**
 * Whether the bottom bar has tabs to switch between: true only for two or more menu items.
 */
class HasMenuItems : Function<List<MenuItem>, Boolean> {
    override fun apply(items: List<MenuItem>): Boolean = items.size > 1
}
