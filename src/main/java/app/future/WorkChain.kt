package app.future

import androidx.work.Operation

/**
 * A chain of work requests that is enqueued as one (work.WorkContinuationImpl).
 */
abstract class WorkChain {
    abstract fun enqueue(): Operation
}
