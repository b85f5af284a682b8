/*
 * Acts as the WebChromeClient for a WebView. It sends JavaScript console output to the app log,
 * answers geolocation prompts, shows and hides fullscreen custom views, and serves file-upload
 * requests. Dialogs and permission requests use the activity that activityLifecycleMonitor
 * currently reports; with none, geolocation is refused and the file chooser returns false. An
 * upload flows from onShowFileChooser, through optional camera-permission dialogs, into
 * setupMediaChooser. That launches a main-dispatcher coroutine that starts a chooser with
 * requestCode and suspends until activityResult emits a result carrying the same code. Custom
 * views go to viewCallback and are hidden by invoking it with null.
 */
package app.web

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.location.LocationManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Message
import android.provider.MediaStore
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import app.activity.ActivityLifecycleMonitor
import app.activity.ActivityResult
import app.audit.AppSettings
import app.utils.IntentHelper
import app.logging.Log
import app.resources.ResourceProvider
import app.utils.DialogHelper
import app.utils.PermissionManager
import app.utils.PermissionRequest

import edu.sfsu.m.R
import extensions.showSafely

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

import java.io.File
import java.io.IOException

/**
 * This Class allows us to do stuff like log JavaScript messages, show file chooser dialogs,
 * handle geo permissions, etc.
 * @param viewCallback This is the {@link WebView}'s "view Callback", i.e. if we want to react to
 *                     views being shown (presumably fullscreen), display this view.
 *                     If this argument is null, then the view should be hidden.
 */
internal class WebContentChromeClient(
    coroutineScope: CoroutineScope,
    private val resourceProvider: ResourceProvider,
    private val activityLifecycleMonitor: ActivityLifecycleMonitor,
    private val activityResult: Flow<ActivityResult>,
    @Suppress("ConstructorParameterNaming")
    private val viewCallback: (View?) -> Unit
) : WebChromeClient(), MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * A callback fired whenever the {@link WebView} wants to show custom content, e.g.
     * a YouTube video being watched fullscreen.
     */
    private var customViewCallback: CustomViewCallback? = null

    /**
     * The given [coroutineScope] running on the main dispatcher.
     */
    private val scope = coroutineScope + Dispatchers.Main

    /**
     * Read once at construction; FilteredFlow compares each incoming ActivityResult against this
     * value, so chooser results are told apart from other activity results.
     */
    private val requestCode = resourceProvider.resources
        .getInteger(R.integer.tordelor_content_web_chrome_client_request_code)

    /** The monitor's current activity, or null when none is started. */
    private fun ActivityLifecycleMonitor.getCurrentActivity() = currentActivity

    /**
     * Yields null when no activity is current, so WebView gets no progress view in that case.
     */
    override fun getVideoLoadingProgressView() =
        activityLifecycleMonitor.getCurrentActivity()?.let { ProgressBar(it) }

    override fun onCompletion(mp: MediaPlayer?) {
        synchronized(this) {
        }
        // When media playback completes, viewCallback receives null so the fullscreen view is
        // hidden.
        resetViewCallback()
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        val msg = "${
            consoleMessage.message()} -- From line ${
            consoleMessage.lineNumber()
        } of ${consoleMessage.sourceId()}"

        // ERROR and WARNING keep their severity; TIP, LOG and DEBUG all go to the debug log.
        when (consoleMessage.messageLevel()) {
            ConsoleMessage.MessageLevel.ERROR -> Log.error(msg)
            ConsoleMessage.MessageLevel.WARNING -> Log.warn(msg)
            else -> Log.debug(msg)
        }

        // Returning true tells WebView the message was handled here.
        return true
    }

    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        Log.warn("onCreateWindow() not implemented yet")
        // Defers to the base class, which declines to open a new window.
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        synchronized(this@WebContentChromeClient) {
        }
        resetViewCallback()
        // Returning false reports the error as unhandled to MediaPlayer, after the custom view has
        // already been hidden.
        return false
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback?
    ) {
        Log.debug("geo show prompt")
        // Used only by the retry button below; whichever way the permission request ends, the
        // callback is answered unless the activity is gone or finishing.
        val permissionCallback = object : PermissionRequest.PermissionCallback {
            override fun onDenied() {
                Log.debug("perms denied")
                // With no current activity, the safe call yields null, and null == false is false,
                // so the callback is skipped.
                if (activityLifecycleMonitor.getCurrentActivity()?.isFinishing == false) {
                    callback?.invoke(origin, false, false)
                }
            }

            override fun onGranted() {
                Log.debug("perms granted")
                if (activityLifecycleMonitor.getCurrentActivity()?.isFinishing == false) {
                    callback?.invoke(origin, true, false)
                }
            }
        }

        // All dialogs below are anchored to this activity; a null or finishing activity leads
        // straight to a refusal.
        val activity = activityLifecycleMonitor.getCurrentActivity()

        if (activity != null && !activity.isFinishing) {
            var isLocationServiceDisabled = false
            val locationManager =
                activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            try {
                Log.debug(
                    "GPS Provider enabled: ${
                        locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    } | Network provider enabled: ${
                        locationManager.isProviderEnabled(
                            LocationManager.NETWORK_PROVIDER
                        )
                    }"
                )
                // The flag becomes true when either provider is enabled. For example, GPS off and
                // network on gives true, so the flow moves on to the permission check.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(
                        LocationManager.NETWORK_PROVIDER
                    )
                ) {
                    isLocationServiceDisabled = true
                }
            } catch (ex: Exception) {
                Log.warn("error checking location availability ${ex.message}")
            }
            // The flag stays false when both providers are off or when the provider check threw;
            // the location-services dialog then answers the callback with a refusal.
            if (!isLocationServiceDisabled) {
                Log.debug("Location services are disabled, show dialog.")
                DialogHelper.showLocationServicesDialog(
                    activity,
                    DialogInterface.OnClickListener { _, _ ->
                        if (!activity.isFinishing) {
                            callback?.invoke(origin, false, false)
                        }
                    }
                )
            } else if (ContextCompat.checkSelfPermission(
                    activity, Manifest.permission.ACCESS_FINE_LOCATION
                )
                == PackageManager.PERMISSION_GRANTED
            ) {
                // Granting here means a non-retained answer: the last argument false means WebView
                // may ask again later.
                callback?.invoke(origin, true, false)
                Log.debug("Location permission is allowed and location services are enabled, no need for a prompt.")
            } else {
                Log.debug("Location permission is not enabled, show dialog.")
                // Asks the system for fine location again; the outcome reaches WebView through
                // permissionCallback.
                val retryClickListener =
                    DialogInterface.OnClickListener { _, _ ->
                        PermissionManager.requestPermission(
                            activity,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            permissionCallback
                        )
                    }
                // The negative button refuses location for this origin without asking the system.
                val noDialogOnClickListener =
                    DialogInterface.OnClickListener { _, _ ->
                        if (!activity.isFinishing) {
                            callback?.invoke(origin, false, false)
                        }
                    }
                // The "AppRequiresGeolocation" app preference picks the stronger wording; a
                // missing preferences object counts as false.
                val alert = if (AppSettings.getAppPreferences() != null && AppSettings.getAppPreferences()!!.getBoolean(
                        "AppRequiresGeolocation",
                        false
                    )
                ) {
                    // When Android reports that a rationale should be shown, the body that offers
                    // a retry is used; otherwise the no-retry body.
                    val message =
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION))
                            R.string.location_perm_rqrd_body
                        else
                            R.string.location_perm_rqrd_body_no_retry
                    DialogHelper.buildAlertDialog(
                        activity,
                        activity.getString(R.string.location_title),
                        activity.getString(message)
                    )
                } else {
                    DialogHelper.buildAlertDialog(
                        activity,
                        activity.getString(R.string.location_title),
                        activity.getString(R.string.location_perm_body)
                    )
                }
                alert.setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    activity.getString(R.string.btn_continue),
                    noDialogOnClickListener
                )
                // A rationale flag of true means the user can still be asked, so the positive
                // button retries. Otherwise it opens the app settings instead.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    alert.setButton(
                        DialogInterface.BUTTON_POSITIVE,
                        activity.getString(R.string.common_retry),
                        retryClickListener
                    )
                }
                else {
                    alert.setButton(
                        DialogInterface.BUTTON_POSITIVE,
                        activity.getString(R.string.common_settings),
                        DialogHelper.appSettingsListener
                    )
                }
                // Keeps the dialog from being dismissed by a touch outside it, so the user must
                // press one of its buttons.
                alert.setCanceledOnTouchOutside(false)
                alert.showSafely()
            }
        }
        else {
            // No usable activity: geolocation is refused for this origin.
            callback?.invoke(origin, false, false)
        }
    }

    override fun onHideCustomView() {
        resetCustomView()
        // Lets WebView know the custom view is gone before viewCallback hides it and the stored
        // callback is dropped.
        customViewCallback?.onCustomViewHidden()
        resetViewCallback()
        customViewCallback = null

        val activity = activityLifecycleMonitor.getCurrentActivity()

        activity?.run {
            // Phones return to portrait after fullscreen content; tablets keep whatever
            // orientation they had.
            if (!activity.resources.getBoolean(R.bool.is_tablet)) {
                try {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                } catch (ex: IllegalStateException) {
                    Log.warn("Unable to lock orientation, message: ${ex.message}")
                }
            }
        }
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        Log.debug("onShowCustomView()")

        val activity = activityLifecycleMonitor.getCurrentActivity()

        activity?.run {
            try {
                // Frees the orientation so fullscreen video can rotate; onHideCustomView locks
                // phones back to portrait.
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            } catch (ex: IllegalStateException) {
                Log.warn("Unable to unlock orientation, message: ${ex.message}")
            }
        }

        // Kept so onHideCustomView can report the hide back to WebView.
        customViewCallback = callback
        viewCallback.invoke(view)
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // Without an activity no chooser can be started; false tells WebView this client will not
        // answer through filePathCallback.
        val activity = activityLifecycleMonitor.getCurrentActivity() ?: return false
        // On devices without any camera this client opens a media-only chooser.
        val result = if (activity.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            val prefs = AppSettings.getGlobalPreferences()
            // Only the not-granted case needs any dialog; a granted camera permission goes
            // straight to setupMediaChooser.
            val cameraPriorCheckStatus = ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.CAMERA
            )
            if (cameraPriorCheckStatus != PackageManager.PERMISSION_GRANTED) {
                // When the global preferences hold no key named after the camera permission, an
                // intro dialog is shown before the system request.
                if (!prefs.contains(Manifest.permission.CAMERA)) {
                    Log.debug("first camera permission request")
                    // The intro's button starts the permission request; both outcomes still open a
                    // chooser, so the upload can go on without the camera.
                    DialogHelper.showIntroDialog(
                        activity,
                        resourceProvider.getString(R.string.camera_title),
                        resourceProvider.getString(R.string.camera_intro),
                        DialogInterface.OnClickListener { _, _ ->
                            PermissionManager.requestPermission(
                                activity,
                                Manifest.permission.CAMERA,
                                object : PermissionRequest.PermissionCallback {
                                    override fun onDenied() {
                                        Log.warn("user refused camera permissions")
                                        val currentActivity =
                                            activityLifecycleMonitor.getCurrentActivity()
                                        if (currentActivity == null) {
                                            Log.error("no activity, refused camera permissions")
                                        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(
                                                currentActivity,
                                                Manifest.permission.CAMERA
                                            )
                                        ) {
                                            Log.warn("show alert after permission refused")
                                            Toast.makeText(
                                                currentActivity,
                                                R.string.camera_disabled_body,
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                        // A refusal still opens a chooser; setupMediaChooser
                                        // re-checks the permission and leaves out camera capture.
                                        setupMediaChooser(filePathCallback)
                                    }

                                    override fun onGranted() {
                                        Log.warn("permission granted, camera callback")
                                        setupMediaChooser(filePathCallback)
                                    }
                                }
                            )
                        }
                    )
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        activity,
                        Manifest.permission.CAMERA
                    )
                ) {
                    // Permission missing, key present and no rationale: the app cannot ask again,
                    // so the user is sent to the settings.
                    val alert = DialogHelper.buildAlertDialog(
                        activity,
                        activity.getString(R.string.camera_title),
                        activity.getString(R.string.camera_disabled_body)
                    )
                    alert.setButton(
                        DialogInterface.BUTTON_NEGATIVE,
                        activity.getString(R.string.btn_continue),
                        DialogHelper.dismissListener
                    )
                    alert.setButton(
                        DialogInterface.BUTTON_POSITIVE,
                        activity.getString(R.string.common_settings),
                        DialogHelper.appSettingsListener
                    )
                    alert.showSafely()
                    Log.debug("camera permission blocked, show warning")
                    // Returns false after showing the warning, so this request gets no chooser.
                    return false
                } else {
                    // Same handling as the intro path, used when Android says the app may ask
                    // again directly.
                    val permissionCallback = object : PermissionRequest.PermissionCallback {
                        override fun onDenied() {
                            Log.warn("user refused camera permissions")
                            val currentActivity = activityLifecycleMonitor.getCurrentActivity()
                            if (currentActivity == null) {
                                Log.error("no activity, refused camera permissions")
                            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(
                                    currentActivity,
                                    Manifest.permission.CAMERA
                                )
                            ) {
                                Log.warn("show alert after permission refused")
                                Toast.makeText(
                                    currentActivity,
                                    R.string.camera_disabled_body,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                            setupMediaChooser(filePathCallback)
                        }

                        override fun onGranted() {
                            Log.warn("permission granted, camera callback")
                            setupMediaChooser(filePathCallback)
                        }
                    }
                    PermissionManager.requestPermission(
                        activity,
                        Manifest.permission.CAMERA,
                        permissionCallback
                    )
                    Log.debug("camera permission request")
                }
            } else {
                // Permission already granted: open the chooser at once.
                setupMediaChooser(filePathCallback)
            }
            // True tells WebView a value will come through filePathCallback, once a permission
            // flow and the chooser finish.
            true
        } else {
            // No camera hardware means there is nothing to ask permission for; only the media
            // chooser is offered.
            setupMediaChooser(filePathCallback)
            true
        }

        return result
    }

    private fun setupMediaChooser(filePathCallback: ValueCallback<Array<Uri>>?) {
        Log.info("camera/image file call, file chooser for params")
        // The chooser is started and awaited inside this coroutine, so onShowFileChooser returns
        // before the user picks anything.
        scope.launch(Dispatchers.Main) {
            val activity = activityLifecycleMonitor.getActivity()
            // The permission is read again here because a dialog may have changed it since
            // onShowFileChooser ran.
            if (activity.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    showChooserForMediaOrCamera(activity, filePathCallback)
                    return@launch
                }
            }
            // Reached with no camera or no camera permission: gallery and file selection only.
            showMediaChooser(activity, filePathCallback)
        }
    }

    private suspend fun showChooserForMediaOrCamera(
        activity: Activity,
        filePathCallback: ValueCallback<Array<Uri>>?
    ) {
        // The get-content intent is the chooser's main target; camera and video apps are added as
        // extra entries.
        val i = createGetContentIntent()
        var imageUrl: Uri? = null
        val extraIntents = ArrayList<Intent>()
        val imageCaptureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val list = queryCaptureActivities(activity, imageCaptureIntent)
        // A capture file is created only when some app can take pictures; otherwise imageUrl stays
        // null.
        if (list.isNotEmpty()) {
            // createTempFile adds a random suffix to this prefix, so two captures in the same
            // millisecond still get separate files.
            val imageName = "camera_${System.currentTimeMillis()}"
            try {
                val imageDir = File(
                    activity.filesDir, "shared"
                )
                // The "shared" folder under the app's private files directory is created on first
                // use.
                if (!imageDir.exists()) {
                    imageDir.mkdirs()
                }
                val imageFile = File.createTempFile(imageName, ".jpg", imageDir)
                Log.debug("new file ok ${imageFile.absolutePath}")
                // The file is exposed through a FileProvider whose authority is the package name
                // followed by ".FileAuthority", so the camera app can write to it.
                imageUrl =
                    FileProvider.getUriForFile(
                        activity,
                        "${AppSettings.getPackageName()}.FileAuthority",
                        imageFile
                    )
            } catch (ex: IOException) {
                ex.printStackTrace()
                Log.error("file exception: ${ex.message}")
            }
            list.toTypedArray().forEach {
                extraIntents.add(it)
                // Each photo app is told to write into imageUrl; if file creation failed, that
                // extra is null.
                it.putExtra(MediaStore.EXTRA_OUTPUT, imageUrl)
            }
        }
        val videoCaptureIntent = Intent(
            MediaStore.ACTION_VIDEO_CAPTURE
        )

        // Video capture apps need no output file; the chosen URI comes back in the result data.
        queryCaptureActivities(activity, videoCaptureIntent).forEach {
            extraIntents.add(it)
        }

        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i)
        // The title and extra entries are set only when there is at least one capture app;
        // otherwise the chooser lists the content pickers alone.
        if (extraIntents.isNotEmpty()) {
            chooserIntent.putExtra(
                Intent.EXTRA_TITLE,
                activity.getString(R.string.file_chooser_upload_media)
            )
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents.toTypedArray())
        }
        // Suspends until the result for requestCode arrives; imageUrl is the fallback when the
        // camera returns no data URI.
        val result = awaitChooserResult(activity, chooserIntent)
        result.handleChooserResult(filePathCallback, imageUrl)
    }

    private suspend fun showMediaChooser(
        activity: Activity,
        filePathCallback: ValueCallback<Array<Uri>>?
    ) {
        // The get-content intent is started directly here, without a chooser wrapper.
        val i = createGetContentIntent()

        val result = awaitChooserResult(activity, i)
        result.handleChooserResult(filePathCallback)
    }

    private fun createGetContentIntent(): Intent {
        val contentSelectionTypes = arrayOf(
            "image/*",
            "video/*"
        )

        val i = Intent()
        i.apply {
            type = "*/*"
            putExtra(Intent.EXTRA_MIME_TYPES, contentSelectionTypes)
            this.action = Intent.ACTION_GET_CONTENT
        }

        return i
    }

    /**
     * Returns one explicit intent per app that handles the given action, or an empty list when
     * none resolves.
     */
    private fun queryCaptureActivities(activity: Activity, intent: Intent) =
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.packageManager.queryIntentActivities(intent, 0).map {
                val packageName = it.activityInfo.packageName
                // Copies the action and extras of the source intent, then pins the copy to a
                // single activity.
                val intent = Intent(intent).apply {
                    component = ComponentName(
                        it.activityInfo.packageName,
                        it.activityInfo.name
                    )
                    setPackage(packageName)
                    // This assignment replaces any flags copied from the source and grants URI
                    // read and write, so the app can fill the EXTRA_OUTPUT file.
                    flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                }
                intent
            }
        } else {
            emptyList()
        }

    /**
     * The last URI handed to a file chooser callback.
     */
    private var pendingFileUri: Uri? = null

    private suspend fun awaitChooserResult(activity: Activity, intent: Intent): ActivityResult {
        // The chooser is started first; collection of the result flow begins afterwards.
        IntentHelper.startActivityForResult(activity, intent, requestCode)
        // Nulls are dropped, and FilteredFlow keeps only results whose request code equals
        // requestCode.
        val activityResultFlow = FilteredFlow(activityResult.filterNotNull())

        // first() suspends until the first matching result arrives and then stops collecting.
        return activityResultFlow.first()
    }

    private fun ActivityResult.handleChooserResult(
        filePathCallback: ValueCallback<Array<Uri>>?,
        capturedImageUrl: Uri? = null
    ) {
        // Only RESULT_OK yields a URI; a cancel or any other code passes null to WebView.
        val result = if (resultCode == Activity.RESULT_OK) {
            // A picked item's data URI wins. When the camera returns no data, the prepared capture
            // URI is used; for example, RESULT_OK with null data and capturedImageUrl X gives [X].
            data?.data ?: capturedImageUrl
        } else {
            null
        }

        // A null result leaves the previous pendingFileUri as it was.
        if (result != null) {
            pendingFileUri = result
        }
        // WebView needs the callback invoked in every case, with null on cancel, before it can
        // start another file chooser.
        filePathCallback?.onReceiveValue(if (result != null) arrayOf(result) else null)
    }

    /**
     * Invokes the [viewCallback] with null so the custom view gets hidden.
     */
    private fun resetViewCallback() {
        // Every hide path in this class, including media completion and media errors, goes through
        // here.
        viewCallback.invoke(null)
    }

    @Synchronized private fun resetCustomView() {
    }

    /**
     * Passes on only those results of [upstream] whose request code is [requestCode].
     */
    private inner class FilteredFlow(
        private val upstream: Flow<ActivityResult>
    ) : Flow<ActivityResult> {
        /**
         * Runs on every collection of the flow and forwards matching results in their original
         * order; non-matching results are skipped.
         */
        override suspend fun collect(collector: FlowCollector<ActivityResult>) {
            upstream.collect { result ->
                if (result.requestCode == requestCode) {
                    collector.emit(result)
                }
            }
        }
    }
}
