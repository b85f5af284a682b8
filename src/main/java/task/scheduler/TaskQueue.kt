/*
 * Multi-consumer Task queue on kotlinx.coroutines' internal LockFreeTaskQueue, hence the
 * suppressions.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package task.scheduler

import kotlinx.coroutines.internal.LockFreeTaskQueue

internal class TaskQueue : LockFreeTaskQueue<Task>(singleConsumer = false)
