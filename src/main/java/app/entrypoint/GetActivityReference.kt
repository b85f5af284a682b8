/*
 * Adapts ActivityLifecycleMonitor.getActivity to a plain function taking a Continuation, so
 * callers can start the suspend call directly; it returns the activity, or COROUTINE_SUSPENDED
 * when the call suspends.
 */
package app.entrypoint

import android.app.Activity
import app.activity.ActivityLifecycleMonitor
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

internal class GetActivityReference(
    private val monitor: ActivityLifecycleMonitor,
) : Function1<Continuation<Activity?>, Any?> {
    override fun invoke(continuation: Continuation<Activity?>): Any? {
        val getActivity: suspend () -> Activity? = monitor::getActivity
        return getActivity.startCoroutineUninterceptedOrReturn(continuation)
    }
}
