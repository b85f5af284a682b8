/*
 * Opens TabLoginActivity for a login URL inside the presenter's coroutine scope, starting it for
 * result with request code 30 so the presenter's activity-result filter sees its cancellation.
 */
package login.renvitro

import android.content.Context
import android.content.Intent
import app.utils.IntentHelper
import app.renvitro.MutableRenviTro
import app.utils.LoginUrlHelper
import edu.sfsu.m.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import welbemex.tordelor.activity.TabLoginActivity
import java.io.Serializable

internal fun ExternalLoginContentPresenter.showLoginContent(
    loginContent: MutableRenviTro,
    context: Context,
    activityResultFlow: Flow<Int>,
) {
    coroutineScope.launch {
        val activity = activityLifecycleMonitor.getActivity()
        val intent = Intent(activity, TabLoginActivity::class.java)
        intent.putExtra(
            "LoginActivity",
            LoginUrlHelper.prepareLoginUrl(loginContent, null)
        )

        val extraKey = context.getString(R.string.top_navigation_bar_theme_background_color)
        // first() suspends until activityResultFlow emits, so the activity is not started before
        // then; the boxed Int is Serializable.
        intent.putExtra(
            extraKey,
            activityResultFlow.first() as Serializable
        )

        IntentHelper.startForResult(activity, intent, 30)
    }
}
