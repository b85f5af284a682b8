package content.urlscheme

import app.activity.ActivityLifecycleMonitor
import androidx.appcompat.app.AppCompatActivity as AppActivity

/**
 * Bound function reference to [ActivityLifecycleMonitor.getActivity].
 */
internal class GetActivityFunction(private val activityLifecycleMonitor: ActivityLifecycleMonitor) :
  suspend () -> AppActivity {
  /**
   * Suspends until the monitor has a current activity.
   */
  public override suspend fun invoke(): AppActivity {
    return activityLifecycleMonitor.getActivity()
  }
}
