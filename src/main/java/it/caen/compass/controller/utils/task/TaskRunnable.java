/*
 * Callback for task hooks, given the manager and the task it fired on.
 */
package it.caen.compass.controller.utils.task;

public interface TaskRunnable {

    void run(TaskManager taskManager, Task t);
}
