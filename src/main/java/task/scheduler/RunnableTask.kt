package task.scheduler

import g8.f0_2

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
        "Task[${f0_2.o(runnable)}@${f0_2.r(runnable)}, $submittedAt, $context]"
}
