/*
 * Adapts the factory's lifecycle monitor into a no-argument function returning the current
 * activity or null.
 */
package app.renvitro.handler

import androidx.appcompat.app.AppCompatActivity

internal class ActivityGetter(
    private val factory: RenviTroContentRequestHandlerDefaultFactory,
) : () -> AppCompatActivity? {

    override fun invoke(): AppCompatActivity? = factory.activityLifecycleMonitor.currentActivity
}
