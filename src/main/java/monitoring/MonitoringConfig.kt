package monitoring

import android.os.Bundle

/**
 * Settings of the monitoring stand-in (see README): reporting is on when the manifest meta-data names a
 * MonitoringKey; values gives what each report carries (app id, version).
 */
class MonitoringConfig(val values: () -> Map<String, String>, metaData: Bundle?) {
    val key: String? = metaData?.getString("MonitoringKey")
    val enabled: Boolean get() = !key.isNullOrEmpty()
}
