/*
 * A Timber tree that turns every log call into a DiagnosticEvent.Log carrying a timestamped,
 * logcat-style line. It hands that event to the Parse reporter with the current logging flag, then
 * passes the call to ConsoleLogger for console output. The reporter receives every priority; only
 * the console side filters.
 */
package diagnostics

import android.content.Context
import android.os.Process
import java.text.SimpleDateFormat
import java.util.Date

class EventLogger(
    private val context : Context,
    private val deviceInformationProvider: () -> DeviceInformation,
    private val eventReporter: ParseEventReporter
) : ConsoleLogger() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        val pid = Process.myPid()
        val tid = Process.myTid()
        val priorityLetter = priorityToLetter(priority)

        val packageName = context.packageName
        // A new formatter is created on each call because SimpleDateFormat must not be shared
        // across threads. It uses the default locale and time zone.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
        val date = formatter.format(Date())
        // For example, pid 1234, tid 1240, priority WARN and tag Net give "<date>
        // 1234-1240/<package> W/Net: <message>".
        val fullMessage = "$date $pid-$tid/$packageName $priorityLetter/$tag: $message"
        val event = DiagnosticEvent.Log(fullMessage, pid, tid, priorityLetter, deviceInformationProvider())

        // The provider is called a second time here, so the flag and the event's snapshot come
        // from separate reads.
        val enableLogging = deviceInformationProvider().loggingEnabled
        // A null flag counts as disabled.
        eventReporter.onEvent(event, enableLogging ?: false)
        super.log(priority, tag, message, t)
    }
}
