/*
 * Tracks one work operation in two forms: a LiveData of the latest State and a future that settles
 * on the first SUCCESS or FAILURE. setState feeds both, starting at IN_PROGRESS from the
 * constructor.
 */
package work;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import androidx.work.Operation;
import androidx.work.impl.utils.futures.SettableFuture;

import com.google.common.util.concurrent.ListenableFuture;

public final class OperationImpl implements Operation {
    public final SettableFuture<Operation.State.SUCCESS> completedStates = SettableFuture.create();
    public final MutableLiveData<Operation.State> state = new MutableLiveData<>();

    public OperationImpl() {
        setState(Operation.IN_PROGRESS);
    }

    public final void setState(Operation.State state) {
        // postValue delivers on the main thread later, so observers may see only the latest of
        // several quick updates.
        this.state.postValue(state);
        if (state instanceof Operation.State.SUCCESS) {
            this.completedStates.set((Operation.State.SUCCESS) state);
        } else if (state instanceof Operation.State.FAILURE) {
            Operation.State.FAILURE failed = (Operation.State.FAILURE) state;
            this.completedStates.setException(failed.getThrowable());
        }
    }

    @Override
    public LiveData<Operation.State> getState() {
        return this.state;
    }

    @Override
    public ListenableFuture<Operation.State.SUCCESS> getResult() {
        return this.completedStates;
    }
}
