package task.scheduler

import java.io.Closeable
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs dispatched blocks on daemon worker threads named after [schedulerName]: at most
 * [corePoolSize] threads run non-blocking tasks, and blocking tasks run on threads of their own, at
 * most [maxPoolSize]. Workers idle for [idleWorkerKeepAliveNs] end.
 */
internal class TaskScheduler(
    corePoolSize: Int,
    maxPoolSize: Int,
    idleWorkerKeepAliveNs: Long,
    private val schedulerName: String
) : Executor, Closeable {
    private val workerIndex = AtomicInteger()
    private val threadFactory = ThreadFactory { runnable ->
        Thread(runnable, "$schedulerName-worker-${workerIndex.incrementAndGet()}").apply { isDaemon = true }
    }
    private val nonBlockingWorkers = workers(corePoolSize, idleWorkerKeepAliveNs)
    private val blockingWorkers =
        ThreadPoolExecutor(0, maxPoolSize, idleWorkerKeepAliveNs, TimeUnit.NANOSECONDS, SynchronousQueue(), threadFactory)

    private fun workers(size: Int, keepAliveNs: Long) =
        ThreadPoolExecutor(size, size, keepAliveNs, TimeUnit.NANOSECONDS, LinkedBlockingQueue(), threadFactory)
            .apply { allowCoreThreadTimeOut(true) }

    override fun execute(command: Runnable) = dispatch(command)

    /**
     * Queues [block] as a task of [taskContext]. Each worker pool takes its tasks first in, first
     * out, so a [tailDispatch] lands at the end of the queue like any other.
     */
    fun dispatch(block: Runnable, taskContext: TaskContext = NonBlockingContext, tailDispatch: Boolean = false) {
        val task = createTask(block, taskContext)
        val workers = if (task.context.taskMode == 1) blockingWorkers else nonBlockingWorkers
        if (workers.isShutdown) throw RejectedExecutionException("$schedulerName was terminated")
        workers.execute(task)
    }

    private fun createTask(block: Runnable, taskContext: TaskContext): Task {
        val submittedAt = System.nanoTime()
        if (block is Task) {
            block.submittedAt = submittedAt
            block.context = taskContext
            return block
        }
        return RunnableTask(block, submittedAt, taskContext)
    }

    /** Stops taking tasks and waits up to ten seconds for the queued ones to finish. */
    override fun close() {
        nonBlockingWorkers.shutdown()
        blockingWorkers.shutdown()
        nonBlockingWorkers.awaitTermination(10, TimeUnit.SECONDS)
        blockingWorkers.awaitTermination(10, TimeUnit.SECONDS)
    }
}
