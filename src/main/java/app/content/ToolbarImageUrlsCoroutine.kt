package app.content

import androidx.lifecycle.h_2
import app.api.sequencer.TabConfiguration
import app.api.sequencer.Tabbed
import app.renvitro.RenviTroImpl

class ToolbarImageUrlsCoroutine() {
  /**
   * A coroutine function that takes an [item] or a [url] and creates any KgoUrls needed for
   * the navigation toolbar.
   */
  suspend operator fun invoke(item: TabConfiguration?, url: String?): List<RenviTroImpl?> {
    // A Tabbed item gives one entry per tab, null where a tab has no navBarImage, and url is
    // ignored. Any other item gives a single-entry list.
    return if (item is Tabbed) {
      item.tabInfos.map {
        val navBarImage = it.navBarImage
        // The check runs per tab, so an empty tab list returns an empty list without checking.
        if (h_2.Z == null || h_2.a0 == null) {
          throw Exception("RenviTroCreator.init() must be called before calling create()")
        }
        if (navBarImage != null) {
          // b0 is not in the check above, so a missing application id throws
          // UninitializedPropertyAccessException here.
          RenviTroImpl(
            path = navBarImage,
            appUrl = h_2.Z ?: throw UninitializedPropertyAccessException("lateinit property getAppUrl has not been initialized"),
            baseUrl = h_2.a0 ?: throw UninitializedPropertyAccessException("lateinit property getBaseUrl has not been initialized"),
            appId = h_2.b0 ?: throw UninitializedPropertyAccessException("lateinit property getApplicationId has not been initialized")
          )
        } else {
          null
        }
      }
    } else {
      // This check runs even when url is null.
      if (h_2.Z == null || h_2.a0 == null) {
        throw Exception("RenviTroCreator.init() must be called before calling create()")
      }
      listOf(
        if (url != null) {
          RenviTroImpl(
            path = url,
            appUrl = h_2.Z ?: throw UninitializedPropertyAccessException("lateinit property getAppUrl has not been initialized"),
            baseUrl = h_2.a0 ?: throw UninitializedPropertyAccessException("lateinit property getBaseUrl has not been initialized"),
            appId = h_2.b0 ?: throw UninitializedPropertyAccessException("lateinit property getApplicationId has not been initialized")
          )
        } else {
          null
        }
      )
    }
  }
}
