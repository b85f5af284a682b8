package task.scheduler

import java.util.concurrent.TimeUnit

/** Holds the app-wide scheduler dispatcher that [BlockingDispatcher] hands its blocks to. */
internal object ApplicationImpl {
    /** As many non-blocking workers as processors (at least two); blocking ones as needed. */
    val dispatcher = SchedulerDispatcher(
        Runtime.getRuntime().availableProcessors().coerceAtLeast(2),
        2097150,
        TimeUnit.SECONDS.toNanos(60),
        "DefaultDispatcher"
    )
}
