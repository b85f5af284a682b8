package work;

import androidx.work.Configuration;
import androidx.work.impl.WorkDatabase;

import app.future.WorkLogger;

import spec.TaskSpec;
import spec.TaskSpecDao;
import spec.TaskSpecDaoImpl;

import java.util.Iterator;
import java.util.List;

public final class Schedulers {
    public static final String TAG = WorkLogger.tagWithPrefix("Schedulers");

    public static void schedule(Configuration configuration, WorkDatabase workDatabase, List<Scheduler> list) {
        // With no schedulers nothing is read or marked, so no spec is flagged as requested.
        if (list == null || list.size() == 0) {
            return;
        }
        TaskSpecDao dao = workDatabase.workSpecDao();
        workDatabase.beginTransaction();
        List<TaskSpec> eligible;
        List<TaskSpec> allEligible;
        try {
            int limit = configuration.getMaxSchedulerLimit();
            TaskSpecDaoImpl daoImpl = (TaskSpecDaoImpl) dao;
            eligible = daoImpl.getEligibleForScheduling(limit);
            // Both lists are read before any spec is marked.
            allEligible = daoImpl.getAllEligibleForScheduling();
            if (eligible.size() > 0) {
                // All specs in the batch are marked with one shared timestamp before any scheduler
                // sees them.
                long currentTimeMillis = System.currentTimeMillis();
                for (TaskSpec spec : eligible) {
                    daoImpl.markScheduleRequested(spec.id, currentTimeMillis);
                }
            }
            workDatabase.setTransactionSuccessful();
        } finally {
            // Runs even when a read or mark throws. In that case no scheduler is called.
            workDatabase.endTransaction();
        }
        if (eligible.size() > 0) {
            TaskSpec[] eligibleArray = eligible.toArray(new TaskSpec[eligible.size()]);
            Iterator<Scheduler> it = list.iterator();
            while (it.hasNext()) {
                Scheduler scheduler = it.next();
                if (scheduler.isGreedy()) {
                    scheduler.schedule(eligibleArray);
                }
            }
        }
        if (allEligible.size() > 0) {
            TaskSpec[] allEligibleArray = allEligible.toArray(new TaskSpec[allEligible.size()]);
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
