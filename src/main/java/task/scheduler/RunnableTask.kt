/*
 * Wraps a Runnable as a scheduler Task with its submit time and context. run calls
 * context.afterTask even when the Runnable throws, and toString shows the class, identity hash,
 * time and context.
 */
package task.scheduler

internal class RunnableTask(
    @JvmField val runnable: Runnable,
    submittedAt: Long,
    context: TaskContext
) : Task(submittedAt, context) {
    override fun run() {
        try {
            runnable.run()
        } finally {
            context.afterTask()
        }
    }

    override fun toString(): String =
        "Task[${runnable.classSimpleName}@${runnable.hexAddress}, $submittedAt, $context]"
}

// kotlinx.coroutines' internal debug strings, written out here since they are not public.
private val Any.hexAddress: String
    get() = Integer.toHexString(System.identityHashCode(this))

private val Any.classSimpleName: String
    get() = this::class.java.simpleName
