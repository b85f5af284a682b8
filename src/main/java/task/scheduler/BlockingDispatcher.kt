package task.scheduler

import g8.y
import q7.f_2

/**
 * Routes blocks to the shared scheduler with BlockingContext; n0 passes true instead of false.
 */
internal object BlockingDispatcher : y() {
    override fun m0(context: f_2, block: Runnable) {
        ApplicationImpl.dispatcher.scheduler.dispatch(block, BlockingContext, false)
    }

    override fun n0(context: f_2, block: Runnable) {
        ApplicationImpl.dispatcher.scheduler.dispatch(block, BlockingContext, true)
    }
}
