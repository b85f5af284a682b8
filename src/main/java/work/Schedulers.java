/*
 * Hands eligible work specs from the database to a list of schedulers. One transaction reads two
 * batches and marks the first as scheduled. Only after it commits are the batches passed on, with
 * greedy schedulers getting the limited batch and the rest getting all eligible specs.
 */
package work;

import androidx.work.Configuration;
import androidx.work.impl.WorkDatabase;

import androidx.work.Logger;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.model.WorkSpecDao_Impl;

import java.util.Iterator;
import java.util.List;

public final class Schedulers {
    public static final String TAG = Logger.tagWithPrefix("Schedulers");

    public static void schedule(Configuration configuration, WorkDatabase workDatabase, List<Scheduler> list) {
        // With no schedulers, the database is not touched at all.
        if (list == null || list.size() == 0) {
            return;
        }
        WorkSpecDao dao = workDatabase.workSpecDao();
        workDatabase.beginTransaction();
        List<WorkSpec> eligible;
        List<WorkSpec> allEligible;
        try {
            // The configured maximum bounds the batch that greedy schedulers receive.
            int limit = configuration.getMaxSchedulerLimit();
            // The cast requires the Room-generated DAO; any other implementation throws
            // ClassCastException.
            WorkSpecDao_Impl daoImpl = (WorkSpecDao_Impl) dao;
            eligible = daoImpl.getEligibleWorkForScheduling(limit);
            allEligible = daoImpl.getAllEligibleWorkSpecsForScheduling(Integer.MAX_VALUE);
            if (eligible.size() > 0) {
                long currentTimeMillis = System.currentTimeMillis();
                for (WorkSpec spec : eligible) {
                    // Every spec in the limited batch gets the same timestamp.
                    daoImpl.markWorkSpecScheduled(spec.id, currentTimeMillis);
                }
            }
            workDatabase.setTransactionSuccessful();
        } finally {
            // Ending without setTransactionSuccessful, after an exception, rolls back the marks.
            workDatabase.endTransaction();
        }
        if (eligible.size() > 0) {
            WorkSpec[] eligibleArray = eligible.toArray(new WorkSpec[eligible.size()]);
            Iterator<Scheduler> it = list.iterator();
            while (it.hasNext()) {
                Scheduler scheduler = it.next();
                if (scheduler.isGreedy()) {
                    scheduler.schedule(eligibleArray);
                }
            }
        }
        if (allEligible.size() > 0) {
            WorkSpec[] allEligibleArray = allEligible.toArray(new WorkSpec[allEligible.size()]);
            Iterator<Scheduler> it2 = list.iterator();
            while (it2.hasNext()) {
                Scheduler scheduler2 = it2.next();
                if (!scheduler2.isGreedy()) {
                    scheduler2.schedule(allEligibleArray);
                }
            }
        }
    }
}
