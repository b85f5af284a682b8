package task.scheduler

import l8.k_2

/**
 * Fixes the element type to Task; all behaviour is inherited.
 */
internal class TaskQueue : k_2<Task>()
