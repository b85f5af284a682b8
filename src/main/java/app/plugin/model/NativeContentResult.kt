/*
 * A plugin result whose content config holder is handed unchanged to the success callback.
 */
package app.plugin.model

import app.content.ContentConfigHolder

data class NativeContentResult(val nativeContentRequest: ContentConfigHolder) : PluginResult()
