package task.scheduler

/** How a [Task] runs: [taskMode] 0 for non-blocking work, 1 for work that may block its thread. */
internal interface TaskContext {
    val taskMode: Int

    /** Called on the worker thread once the task has run. */
    fun afterTask()
}

/** The context of CPU-bound tasks. */
internal object NonBlockingContext : TaskContext {
    override val taskMode: Int = 0

    override fun afterTask() {
    }
}

/** The context of tasks that may block (I/O); they run apart from the non-blocking ones. */
internal object BlockingContext : TaskContext {
    override val taskMode: Int = 1

    override fun afterTask() {
    }
}
