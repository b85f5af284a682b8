package task.scheduler

import g8.z0
import q7.f_2

internal open class SchedulerDispatcher(corePoolSize: Int, maxPoolSize: Int, idleWorkerKeepAliveNs: Long, schedulerName: String) : z0() {
    var scheduler = TaskScheduler(corePoolSize, maxPoolSize, idleWorkerKeepAliveNs, schedulerName)

    final override fun m0(context: f_2, block: Runnable) = scheduler.dispatch(block)
    /**
     * Same scheduler as m0, but dispatched with tailDispatch set to true.
     */
    final override fun n0(context: f_2, block: Runnable) = scheduler.dispatch(block, tailDispatch = true)
}
