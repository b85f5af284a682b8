package app.renvitro.handler

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.webkit.MimeTypeMap
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.BundleCompat
import androidx.core.content.ContextCompat
import biometric.ActivityReference
import app.content.WebContentRequest
import androidx.appcompat.app.AppCompatActivity
import edu.sfsu.m.R
import external.ActivityCallbacks
import app.utils.IntentHelper
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import logging.Logger
import welbemex.tordelor.application.TordelorApplication
import content.pipeline.ContentRequestResult
import app.routing.Route
import app.utils.IntentLauncher
import app.utils.UrlUtils

internal class ExternalBrowserRenviTroContentRequestHandler(
    private val coroutineScope: CoroutineScope,
    private val externalBrowserAction: suspend () -> AppCompatActivity,
    private val topNavigationBarThemeBackgroundColor: Flow<Int>,
) : Route {

    override fun matches(contentRequest: WebContentRequest): Boolean {
        val renviTro = contentRequest.renviTro
        // Needs an http outbound URL that explicitly sets "_renvitro_externalbrowser" to exactly
        // "1".
        return (renviTro.isHttp && renviTro.isOutboundType && renviTro.getParameter("_renvitro_externalbrowser") == "1").also {
            Logger.debug("canHandleContentRequest: $it")
        }
    }

    override fun handle(contentRequest: WebContentRequest): ContentRequestResult {
        checkCanHandle(contentRequest)
        // Getting the activity and reading the toolbar color both suspend, so the work runs in a
        // coroutine while handle returns at once.
        coroutineScope.launch {
            val activity = externalBrowserAction()
            val renviTro = contentRequest.renviTro
            // Null when the flow completes without emitting; the default navbar color resource is
            // used then.
            val currentNavigationBarColor = topNavigationBarThemeBackgroundColor.firstOrNull()

            Logger.debug("open external type")
            if (renviTro.hasParameter("_renvitro_nativebrowser")) {
                // The !! holds because hasParameter was checked just above. Values not listed fall
                // through to the checks further down.
                when (renviTro.getParameter("_renvitro_nativebrowser")!!) {
                    "external_app" -> {
                        // The preferred native app is tried first. The URL goes to a browser only
                        // when no preference is given or the native open fails.
                        if (renviTro.hasParameter("_renvitro_nativeappreference")
                            && IntentHelper.openNativeUrl(activity, renviTro)
                        ) {
                            return@launch
                        }

                        IntentLauncher.openUrl(activity, renviTro.externalUrl)
                        return@launch
                    }
                    "internal", "internal_page" -> return@launch
                    "external_embedded" -> {
                        val externalUrlToOpen = renviTro.externalUrl
                        Logger.debug("new tab: ${externalUrlToOpen}")

                        val activityReference = ActivityReference()
                        activityReference.activityReference = activity
                        TordelorApplication.instance
                            .registerActivityLifecycleCallbacks(
                                ActivityCallbacks(activity, activityReference)
                            )

                        // Custom Tabs intent assembled by hand
                        val customTabsIntent = Intent(Intent.ACTION_VIEW)
                        val extras = Bundle()
                        // The session extra key must be present, even with a null value, for a
                        // browser to treat this view intent as a Custom Tab.
                        BundleCompat.putBinder(extras, "android.support.customtabs.extra.SESSION", null)
                        customTabsIntent.putExtras(extras)
                        // The toolbar matches the current top navigation bar color, falling back
                        // to the default navbar color.
                        customTabsIntent.putExtra(
                            CustomTabsIntent.EXTRA_TOOLBAR_COLOR,
                            (currentNavigationBarColor
                                ?: activity.resources.getColor(R.color.defaultNavbarBackgroundColor))
                        )
                        customTabsIntent.putExtra(
                            CustomTabsIntent.EXTRA_TITLE_VISIBILITY_STATE,
                            CustomTabsIntent.SHOW_PAGE_TITLE
                        )
                        customTabsIntent.putExtra(
                            CustomTabsIntent.EXTRA_ENABLE_INSTANT_APPS,
                            true
                        )
                        Logger.debug("open tab")

                        val uri = Uri.parse(externalUrlToOpen)
                        val packageName = CustomTabsClient.getPackageName(activity, null)
                        // With no package to target, the URL opens in the system browser instead
                        // of a tab.
                        if (packageName == null) {
                            IntentLauncher.openUrl(activity, externalUrlToOpen)

                            Logger.debug("fallback to system browser for login!")
                        } else {
                            // Package and data are set only on this path, so the tab intent goes
                            // to that one package.
                            customTabsIntent.setPackage(packageName)
                            customTabsIntent.setData(uri)

                            ContextCompat.startActivity(activity, customTabsIntent, null)
                        }

                        return@launch
                    }
                }
            }
            if ("1" != renviTro.getParameter("_renvitro_externalbrowser")) {
                val supportedTypes = renviTro.getSupportedTypes()
                // The extension is guessed from the supported-types string. For example, "pdf"
                // maps to "application/pdf" below.
                val type = MimeTypeMap.getFileExtensionFromUrl(supportedTypes)
                val mimeType = if (!TextUtils.isEmpty(type)) {
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(type)
                } else {
                    null
                }
                // Opens externally only when both extension and MIME type are known and the
                // lowercased MIME type is not in SUPPORTED_TEXT_TYPES. Otherwise nothing is
                // opened.
                if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(mimeType) && !UrlUtils.SUPPORTED_TEXT_TYPES.contains(mimeType!!.lowercase(Locale.getDefault()))) {
                    Logger.debug("type guess? $mimeType")
                    Logger.debug("calling external browser")
                    IntentLauncher.openUrl(activity, renviTro.externalUrl)
                }
            } else {
                Logger.debug("calling external browser")
                IntentLauncher.openUrl(activity, renviTro.externalUrl)
            }
        }
        // Returned before the coroutine runs, so the outcome of opening never reaches the caller.
        return ContentRequestResult.Ignored
    }
}
