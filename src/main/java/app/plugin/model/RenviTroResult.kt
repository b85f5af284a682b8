package app.plugin.model

import androidx.lifecycle.j0_2

/**
 * isShowModally is false unless a caller passes true explicitly.
 */
data class RenviTroResult(val resultUrl: j0_2, val isShowModally: Boolean = false) : PluginResult()
