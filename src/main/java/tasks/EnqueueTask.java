package tasks;

import androidx.work.Operation;
import androidx.work.impl.utils.EnqueueRunnable;

import work.OperationImpl;
import work.WorkContinuationImpl;

/**
 * Enqueues a continuation's requests: WorkManager's own EnqueueRunnable stores them under the
 * continuation's name and policy and schedules them; its outcome settles operation.
 */
public final class EnqueueTask implements Runnable {
    public final OperationImpl operation = new OperationImpl();
    private final WorkContinuationImpl continuation;

    public EnqueueTask(WorkContinuationImpl continuation) {
        this.continuation = continuation;
    }

    @Override
    public void run() {
        EnqueueRunnable runnable = new EnqueueRunnable(new androidx.work.impl.WorkContinuationImpl(
                continuation.workManagerImpl, continuation.name, continuation.policy, continuation.workRequests));
        runnable.run();
        try {
            operation.setState(runnable.getOperation().getResult().get());
            continuation.enqueued = true;
        } catch (Exception e) {
            operation.setState(new Operation.State.FAILURE(e.getCause() != null ? e.getCause() : e));
        }
    }
}
