/*
 * Work scheduler contract; Schedulers uses isGreedy to pick which batch each scheduler gets.
 */
package work;

import androidx.work.impl.model.WorkSpec;

public interface Scheduler {
    void cancel(String workSpecId);

    boolean isGreedy();

    void schedule(WorkSpec... workSpecs);
}
