/*
 * Builds the list of RenviTroImpl entries for the navigation toolbar. A Tabbed configuration gives
 * one entry per tab image; any other value gives a single entry from url. Each entry reads its app
 * URL, base URL and application id from RenviTroCreator, so those must be set before this runs.
 */
package app.content

import app.renvitro.RenviTroCreator
import app.api.sequencer.TabConfiguration
import app.api.sequencer.Tabbed
import app.renvitro.RenviTroImpl

class ToolbarImageUrlsCoroutine() {
  /**
   * A coroutine function that takes an [item] or a [url] and creates any KgoUrls needed for
   * the navigation toolbar.
   */
  suspend operator fun invoke(item: TabConfiguration?, url: String?): List<RenviTroImpl?> {
    // Any non-Tabbed item, including null, takes the url branch.
    return if (item is Tabbed) {
      item.tabInfos.map {
        val navBarImage = it.navBarImage
        // The check runs once per tab, so an empty tab list returns an empty list without
        // throwing.
        if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
          throw Exception("RenviTroCreator.init() must be called before calling create()")
        }
        // Tabs without a navBarImage become null entries, so each result index matches its tab
        // index.
        if (navBarImage != null) {
          // The check above does not cover getApplicationId, so a null id throws
          // UninitializedPropertyAccessException here.
          RenviTroImpl(
            originalUrl = navBarImage,
            getAppUrl = RenviTroCreator.getAppUrl ?: throw UninitializedPropertyAccessException("lateinit property getAppUrl has not been initialized"),
            getBaseUrl = RenviTroCreator.getBaseUrl ?: throw UninitializedPropertyAccessException("lateinit property getBaseUrl has not been initialized"),
            getApplicationId = RenviTroCreator.getApplicationId ?: throw UninitializedPropertyAccessException("lateinit property getApplicationId has not been initialized")
          )
        } else {
          null
        }
      }
    } else {
      // Unlike the tabbed branch, this check runs even when url is null.
      if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
        throw Exception("RenviTroCreator.init() must be called before calling create()")
      }
      listOf(
        if (url != null) {
          RenviTroImpl(
            originalUrl = url,
            getAppUrl = RenviTroCreator.getAppUrl ?: throw UninitializedPropertyAccessException("lateinit property getAppUrl has not been initialized"),
            getBaseUrl = RenviTroCreator.getBaseUrl ?: throw UninitializedPropertyAccessException("lateinit property getBaseUrl has not been initialized"),
            getApplicationId = RenviTroCreator.getApplicationId ?: throw UninitializedPropertyAccessException("lateinit property getApplicationId has not been initialized")
          )
        } else {
          null
        }
      )
    }
  }
}
