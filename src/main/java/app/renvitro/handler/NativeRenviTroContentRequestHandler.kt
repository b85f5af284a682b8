/*
 * Opens native-app requests with IntentHelper.openNativeUrl, using the activity that
 * nativeActivityProvider returns.
 */
package app.renvitro.handler

import app.content.WebContentRequest
import androidx.appcompat.app.AppCompatActivity
import app.utils.IntentHelper
import logging.Logger
import content.pipeline.ContentRequestResult
import app.routing.Route

internal class NativeRenviTroContentRequestHandler(
    private val nativeActivityProvider: () -> AppCompatActivity?,
) : Route {

    override fun matches(contentRequest: WebContentRequest): Boolean = contentRequest.renviTro.isNativeApp.also {
        Logger.debug("canHandleContentRequest: $it")
    }

    override fun handle(contentRequest: WebContentRequest): ContentRequestResult {
        checkCanHandle(contentRequest)
        // Each failure gets its own NotHandled message. A null activity gives "Unable to get
        // Activity", a false result from openNativeUrl gives "Unable to open native URL", and only
        // success gives Ignored.
        return nativeActivityProvider()?.let { activity2 ->
            if (IntentHelper.openNativeUrl(activity2, contentRequest.renviTro)) {
                ContentRequestResult.Ignored
            } else {
                ContentRequestResult.NotHandled(contentRequest, "Unable to open native URL")
            }
        } ?: ContentRequestResult.NotHandled(contentRequest, "Unable to get Activity")
    }
}
