package task.scheduler

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.InternalCoroutinesApi

/**
 * Routes blocks to the shared scheduler with BlockingContext; dispatchYield passes true instead of
 * false.
 */
internal object BlockingDispatcher : CoroutineDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        ApplicationImpl.dispatcher.scheduler.dispatch(block, BlockingContext, false)
    }

    @InternalCoroutinesApi
    override fun dispatchYield(context: CoroutineContext, block: Runnable) {
        ApplicationImpl.dispatcher.scheduler.dispatch(block, BlockingContext, true)
    }
}
