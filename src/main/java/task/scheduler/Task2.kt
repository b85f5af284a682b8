package task.scheduler

/**
 * [Runnable] bound with a [TaskContext].
 */
internal abstract class Task(
    @JvmField var submittedAt: Long,
    @JvmField var context: TaskContext
) : Runnable {
    /**
     * No-argument form: submittedAt is 0 and the context is NonBlockingContext.
     */
    constructor() : this(0, NonBlockingContext)
}
