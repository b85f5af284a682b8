package content.urlscheme

import app.activity.ActivityLifecycleMonitor
import app.ui.AppActivity
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound function reference to [ActivityLifecycleMonitor.getActivity].
 */
internal class GetActivityFunction(activityLifecycleMonitor: Any?) :
  FunctionReferenceImpl(1, activityLifecycleMonitor, ActivityLifecycleMonitor::class.java, "getActivity", "getActivity(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0),
  Function1<Continuation<in AppActivity?>, Any> {
  /**
   * Suspend-style call: the result is either the activity or the coroutine suspension marker,
   * which is why the return type is Any.
   */
  public override fun invoke(p0: Continuation<in AppActivity?>): Any {
    return (receiver as ActivityLifecycleMonitor).getActivity(p0)
  }
}
