/*
 * Describes one step of a work chain: its work requests, name, policy and the parent continuations
 * that come before it. hasCycle walks up the parents to detect a request depending on itself, and
 * enqueue hands the continuation to an EnqueueTask on the background executor.
 */
package work;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import androidx.work.ExistingWorkPolicy;
import androidx.work.Logger;
import androidx.work.Operation;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import app.future.WorkChain;

import tasks.EnqueueTask;

public final class WorkContinuationImpl extends WorkChain {
    public static final String TAG = Logger.tagWithPrefix("WorkContinuationImpl");
    public boolean enqueued;
    public OperationImpl operation;
    public final List<WorkContinuationImpl> parents;
    public final ExistingWorkPolicy policy;
    public final List<? extends WorkRequest> workRequests;
    public final WorkManagerImpl workManagerImpl;
    public final String name;
    /**
     * String ids of this continuation's own requests, in list order.
     */
    public final ArrayList ids;

    public final ArrayList allIds;

    public WorkContinuationImpl(WorkManagerImpl workManagerImpl, String name, ExistingWorkPolicy existingWorkPolicy, List<? extends WorkRequest> list, List<WorkContinuationImpl> parentList) {
        this.workManagerImpl = workManagerImpl;
        this.name = name;
        this.policy = existingWorkPolicy;
        this.workRequests = list;
        this.parents = parentList;
        ArrayList ids = new ArrayList(list.size());
        this.ids = ids;
        ArrayList allIds = new ArrayList();
        this.allIds = allIds;
        for (int i = 0; i < list.size(); i++) {
            String id = list.get(i).getStringId();
            ids.add(id);
            allIds.add(id);
        }
    }

    /**
     * Depth-first check where set holds the ids on the current path; a cycle exists when any of
     * them is also an id of a direct parent. Own ids are removed on the way back, so sibling
     * branches see only their own path. Example: id x with a parent that also holds x gives set
     * {x} and prerequisites {x}, so the result is true.
     */
    public static boolean hasCycle(WorkContinuationImpl continuation, Set<String> set) {
        set.addAll(continuation.ids);
        Set<String> allPrerequisiteIds = getAllPrerequisiteIds(continuation);
        Iterator<String> it = set.iterator();
        while (it.hasNext()) {
            if (((HashSet) allPrerequisiteIds).contains(it.next())) {
                return true;
            }
        }
        List<WorkContinuationImpl> list = continuation.parents;
        if (list == null || list.isEmpty()) {
            set.removeAll(continuation.ids);
            return false;
        }
        for (WorkContinuationImpl parent : list) {
            if (hasCycle(parent, set)) {
                return true;
            }
        }
        set.removeAll(continuation.ids);
        return false;
    }

    /**
     * Collects ids of direct parents only, not of grandparents. The result is empty when parents
     * is null or empty.
     */
    public static Set<String> getAllPrerequisiteIds(WorkContinuationImpl continuation) {
        HashSet hashSet = new HashSet();
        List<WorkContinuationImpl> list = continuation.parents;
        if (list != null && !list.isEmpty()) {
            Iterator<WorkContinuationImpl> it = list.iterator();
            while (it.hasNext()) {
                hashSet.addAll(it.next().ids);
            }
        }
        return hashSet;
    }

    public final Operation enqueue() {
        if (!this.enqueued) {
            EnqueueTask task = new EnqueueTask(this);
            ((TaskExecutor) this.workManagerImpl.getWorkTaskExecutor()).executeOnBackgroundThread(task);
            // The task runs asynchronously, so this operation may still be in progress when
            // returned.
            this.operation = task.operation;
        } else {
            // An already enqueued continuation is not queued again; the earlier operation is
            // returned after a warning that lists the ids.
            Logger logger = Logger.get();
            String tag = TAG;
            String joinedIds = TextUtils.join(", ", this.ids);
            logger.warning(tag, String.format("Already enqueued work ids (%s)", joinedIds));
        }
        return this.operation;
    }
}
