/*
 * Launches intent: URLs as outside activities. handle parses the absolute URL into an Intent, then
 * limits it to browsable activities found by implicit matching, with no URI permission grants. It
 * starts the intent from the application context, and when no activity accepts it,
 * ExternalIntentTask is invoked instead. Every path, a parse failure included, returns Ignored.
 */
package app.renvitro.handler

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import app.content.WebContentRequest
import logging.Logger
import content.pipeline.ContentRequestResult
import app.routing.Route
import app.utils.ExternalIntentTask

internal class IntentRenviTroContentRequestHandler(context: Context) : Route {

    /**
     * Holding the application context keeps no activity alive, but it requires
     * FLAG_ACTIVITY_NEW_TASK when starting activities.
     */
    private val context: Context = context.applicationContext

    override fun matches(contentRequest: WebContentRequest): Boolean = contentRequest.renviTro.isIntent.also {
        Logger.debug("canHandleContentRequest: $it")
    }

    override fun handle(contentRequest: WebContentRequest): ContentRequestResult {
        checkCanHandle(contentRequest)
        contentRequest.renviTro.absoluteUrl.also {
            Logger.debug("open Intent URL $it")

            try {
                val intent = Intent.parseUri(it, Intent.URI_INTENT_SCHEME)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                // Clearing component and selector leaves the target to be resolved from action,
                // data and categories, so the URL cannot name a specific component.
                intent.component = null
                intent.selector = null
                // Masks off the four grant flags, so the parsed URL cannot grant read, write,
                // persistable or prefix URI permissions.
                intent.flags = intent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()

                val builder = ExternalIntentTask(intent, context, it)

                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // Only ActivityNotFoundException reaches this fallback; any other exception
                    // from parsing or starting is logged by the outer catch.
                    builder()
                }
            } catch (e: Exception) {
                Logger.debug("Exception opening intent URL: " + e.toString())
            }
        }

        return ContentRequestResult.Ignored
    }
}
