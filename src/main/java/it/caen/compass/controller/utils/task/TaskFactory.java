/*
 * Builds tasks from plain code: a Callable or Runnable becomes an anonymous task, a task can be
 * wrapped in a decorator, and a list of tasks can be linked into a chain.
 */
package it.caen.compass.controller.utils.task;

import java.util.concurrent.Callable;

public class TaskFactory {

    public static Task createTask(String name, Callable runnable) {
        return new Task(name) {
            @Override
            public void run() {
                try {
                     runnable.call();
                } catch (Exception ex) {
                    // Every exception from the callable, checked or not, is rethrown wrapped in a
                    // RuntimeException.
                    throw new RuntimeException(ex);
                }

            }
        };
    }

    public static Task createTask(String name, Runnable runnable) {
        return new Task(name) {
            @Override
            public void run() {
                runnable.run();
            }
        };
    }

    public static Task createTask(Task task) {
        return new DecoratorTask(task);
    }

    /**
     *
     * @param tasks a list of tasks
     * @return a chained task from the given tasks
     */
    public static Task createTaskChain(Task ... tasks) {
        if(tasks.length == 0) {
            return createTask("Empty chain task", () -> {});
        }
        // For (a, b, c) this links a to b and b to c and returns a. A single task comes back with
        // its links untouched, and an empty call gives a no-op task.
        for(int i = 1; i < tasks.length; i++) {
            Task parent = tasks[i - 1], child = tasks[i];
            parent.setChainedTask(child);
        }
        return tasks[0];
    }
}
