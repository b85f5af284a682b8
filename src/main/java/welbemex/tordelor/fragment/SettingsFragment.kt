package welbemex.tordelor.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import edu.sfsu.m.R
import welbemex.tordelor.application.TordelorApplication
import java.util.concurrent.TimeUnit

/**
 * Settings fragment - Shows root settings and deeper settings
 * The root XML is res/xml/root_preferences.xml
 */
class SettingsFragment : PreferenceFragmentCompat() {
    private var rootKey: String? = null

    override fun onResume() {
        super.onResume()
        // Inflated on every resume rather than in onCreatePreferences, so the listener and
        // summaries set below are attached to freshly built preferences each time.
        setPreferencesFromResource(R.xml.root_preferences, rootKey)

        // Set up the worker that turns off log mode 5 days after logging was switched on
        val enableLoggingPreference = findPreference<Preference>(
            getString(R.string.enable_logging_preference_key)
        )

        if (enableLoggingPreference is SwitchPreferenceCompat) {
            // A new request (a new id) each time logging is switched on; one enqueued twice would be refused.
            val request = { OneTimeWorkRequest.Builder(
                LoggingTimeoutWorker::class.java
            ).setInitialDelay(
                5,
                TimeUnit.DAYS
            ).build() }
            val workManager = WorkManager.getInstance(requireContext())

            enableLoggingPreference.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _: Preference?, newValue: Any? ->
                    // Logging stays on until the user switches it off or the timeout worker runs
                    if (newValue == true) {
                        // The request has a five-day initial delay, so logging switches off five
                        // days after it was turned on.
                        workManager.enqueue(request())
                    } else {
                        // Cancels every pending timeout, whichever visit of the screen scheduled it.
                        workManager.cancelAllWorkByTag(LoggingTimeoutWorker::class.java.name)
                    }

                    // Returning true lets the switch store the new value.
                    true
                }
        }

        // Dynamically load the build number
        val buildIdentifierPreference = findPreference<Preference>(
            this.getString(R.string.build_identifier_preference_key)
        )

        if (buildIdentifierPreference != null) {
            // Falls back to the manifest meta-data entry when the application field is null or
            // empty.
            if (TextUtils.isEmpty(TordelorApplication.telcharBuildIdentifier)) {
                buildIdentifierPreference.summary = TordelorApplication.instance.getMetaDataString(
                    "TelcharBuildIdentifier"
                )
            } else {
                buildIdentifierPreference.summary = TordelorApplication.telcharBuildIdentifier.trim()
            }
        }

        // Dynamically load the version
        val buildVersionPreference = findPreference<Preference>(
            this.getString(R.string.build_version_preference_key)
        )

        if (buildVersionPreference != null) {
            // Same fallback as the build identifier, using the AppVersionName meta-data entry.
            if (TextUtils.isEmpty(TordelorApplication.appVersionName)) {
                buildVersionPreference.summary = TordelorApplication.instance.getMetaDataString(
                    "AppVersionName"
                )
            } else {
                buildVersionPreference.summary = TordelorApplication.appVersionName.trim()
            }
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        if (rootKey != null) {
            // Only a non-null key replaces the stored one; otherwise the root of root_preferences
            // is shown.
            this.rootKey = rootKey
        }
    }

    /**
     * This class is responsible for turning off log mode after logging has been on for 5 days
     */
    class LoggingTimeoutWorker(appContext: Context, workerParams: WorkerParameters) : Worker(
        appContext, workerParams
    ) {
        override fun doWork(): Result {
            // Writes false straight to the preference the switch is bound to; the switch shows it
            // the next time the screen is inflated.
            PreferenceManager.getDefaultSharedPreferences(
                applicationContext
            ).edit().putBoolean(
                applicationContext.getString(R.string.enable_logging_preference_key), false
            ).apply()

            return Result.success()
        }
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
