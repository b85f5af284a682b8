/*
 * Coroutine dispatcher backed by a TaskScheduler built from the constructor's pool sizes,
 * keep-alive and name. The scheduler doubles as the Executor, takes every dispatched block, and
 * receives close. Since scheduler is a var, replacing it redirects all later dispatches and the
 * executor.
 */
package task.scheduler

import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.InternalCoroutinesApi

internal open class SchedulerDispatcher(corePoolSize: Int, maxPoolSize: Int, idleWorkerKeepAliveNs: Long, schedulerName: String) : ExecutorCoroutineDispatcher() {
    var scheduler = TaskScheduler(corePoolSize, maxPoolSize, idleWorkerKeepAliveNs, schedulerName)

    override val executor: Executor
        get() = scheduler

    final override fun dispatch(context: CoroutineContext, block: Runnable) = scheduler.dispatch(block)
    /**
     * Same scheduler as dispatch, but dispatched with tailDispatch set to true.
     */
    @InternalCoroutinesApi
    final override fun dispatchYield(context: CoroutineContext, block: Runnable) = scheduler.dispatch(block, tailDispatch = true)

    override fun close() = scheduler.close()
}
