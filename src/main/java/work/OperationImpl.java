package work;

import androidx.lifecycle.MutableLiveData;

import app.future.WorkOperation;

import futures.ResultFuture;

public final class OperationImpl implements WorkOperation {
    public final ResultFuture<WorkOperation.State.Success> completedStates = new ResultFuture<>();
    /**
     * Every state is published here. Only Success and Failure settle completedStates.
     */
    public final MutableLiveData<WorkOperation.State> state = new MutableLiveData<>();

    public OperationImpl() {
        // A new operation always starts out in progress.
        setState(WorkOperation.IN_PROGRESS);
    }

    public final void setState(WorkOperation.State state) {
        this.state.postValue(state);
        // Other states only update the live value and leave the future pending.
        if (state instanceof WorkOperation.State.Success) {
            this.completedStates.complete((WorkOperation.State.Success) state);
        } else if (state instanceof WorkOperation.State.Failure) {
            WorkOperation.State.Failure failed = (WorkOperation.State.Failure) state;
            this.completedStates.fail(failed.error);
        }
    }
}
