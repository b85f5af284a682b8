package app.renvitro.handler

import e.e_2

internal class ActivityGetter(
    private val factory: RenviTroContentRequestHandlerDefaultFactory,
) : () -> e_2? {

    /**
     * Returns without suspending, and the result may be null.
     */
    override fun invoke(): e_2? = factory.activityLifecycleMonitor.currentActivity2
}
