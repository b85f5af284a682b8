/*
 * Ring buffer of Tasks. addLast writes at producerIndex, pollTask claims the oldest slot by a CAS
 * on consumerIndex, and stealAt empties one slot by CAS without moving either index. Both indices
 * only grow and are masked to a slot, so size is their difference. blockingTasksInBuffer counts
 * queued tasks with task mode 1.
 */
package task.scheduler

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import java.util.concurrent.atomic.AtomicReferenceArray
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

internal class WorkQueue {

    companion object {
        @JvmField
        val lastScheduledTaskUpdater: AtomicReferenceFieldUpdater<WorkQueue, Any> =
            AtomicReferenceFieldUpdater.newUpdater(WorkQueue::class.java, Any::class.java, "lastScheduledTask")

        @JvmField
        val producerIndexUpdater: AtomicIntegerFieldUpdater<WorkQueue> =
            AtomicIntegerFieldUpdater.newUpdater(WorkQueue::class.java, "producerIndex")

        @JvmField
        val consumerIndexUpdater: AtomicIntegerFieldUpdater<WorkQueue> =
            AtomicIntegerFieldUpdater.newUpdater(WorkQueue::class.java, "consumerIndex")

        @JvmField
        val blockingTasksInBufferUpdater: AtomicIntegerFieldUpdater<WorkQueue> =
            AtomicIntegerFieldUpdater.newUpdater(WorkQueue::class.java, "blockingTasksInBuffer")
    }

    // Ring buffer of 128 slots, indexed with the mask 0x7f
    val buffer = AtomicReferenceArray<Task?>(128)

    @Volatile
    private var lastScheduledTask: Any? = null

    @Volatile
    private var producerIndex = 0

    @Volatile
    private var consumerIndex = 0

    @Volatile
    private var blockingTasksInBuffer = 0

    /**
     * Retrieves and removes task from the head of the queue
     */
    internal fun pollTask(): Task? {
        while (true) { // Poll the slot
            val tailIndex = consumerIndexUpdater.get(this)
            // Equal indices mean empty, and the difference stays right after the Int counters
            // wrap.
            if (tailIndex - producerIndexUpdater.get(this) == 0) return null
            val index = tailIndex and 0x7f
            // A failed CAS means another consumer claimed this index, so reread and retry.
            if (!consumerIndexUpdater.compareAndSet(this, tailIndex, tailIndex + 1)) {
                continue
            }
            // A null slot was already emptied by stealAt. Its index stays consumed, and the loop
            // moves on.
            val value = buffer.getAndSet(index, null) ?: continue
            // Task mode 1 marks a blocking task
            if (value.context.taskMode == 1) {
                blockingTasksInBufferUpdater.decrementAndGet(this)
            }
            return value
        }
    }

    /**
     * Returns `null` if task was successfully added or task that wasn't added otherwise
     */
    internal fun addLast(task: Task): Task? {
        // The queue counts as full at 127 tasks, and the task is returned without being added.
        if (size() == 127) return task
        if (task.context.taskMode == 1) {
            blockingTasksInBufferUpdater.incrementAndGet(this)
        }
        val tail = producerIndexUpdater.get(this)
        val index = tail and 0x7f
        while (buffer[index] != null) { // Wait until the slot has been taken
            Thread.yield()
        }
        // The task is stored before producerIndex advances, so a poller that sees the new index
        // finds it in the slot.
        buffer.lazySet(index, task)
        producerIndexUpdater.incrementAndGet(this)
        return null
    }

    internal fun stealAt(i: Int, onlyBlocking: Boolean): Task? {
        // Takes slot i only when its blocking mode matches onlyBlocking. For example, i = 130 maps
        // to slot 2. A lost CAS yields null.
        val index = i and 0x7f
        val value = buffer[index]
        if (value != null && (value.context.taskMode == 1) == onlyBlocking) {
            if (buffer.compareAndSet(index, value, null)) {
                if (onlyBlocking) {
                    blockingTasksInBufferUpdater.decrementAndGet(this)
                }
                return value
            }
        }
        return null
    }

    internal fun size(): Int {
        return producerIndexUpdater.get(this) - consumerIndexUpdater.get(this)
    }
}
