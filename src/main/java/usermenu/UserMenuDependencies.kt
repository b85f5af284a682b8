/*
 * Bundles the scope, resources, activity loader, theme source, and the click and result callbacks,
 * so the user menu classes can read them from one shared object.
 */
package usermenu

import androidx.appcompat.app.AppCompatActivity as Activity2
import kotlinx.coroutines.CoroutineScope
import app.resources.ResourceProvider
import app.api.sequencer.MenuLink
import app.renvitro.MutableRenviTro
import theme.UserMenuTheme

class UserMenuDependencies(
    val coroutineScope: CoroutineScope,
    val resourceProvider: ResourceProvider,
    val menuLoader: suspend () -> Activity2,
    val onClickLink:  (MenuLink) -> Unit,
    val settingsProvider:  () -> UserMenuTheme?,
    val onResultSelected: (MutableRenviTro) -> Unit
    )
