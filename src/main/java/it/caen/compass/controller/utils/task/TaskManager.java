/*
 * Runs queued tasks in order on a background loop, with each task's hooks on the Swing event
 * thread and its work on a pool thread. Tasks go into a bounded queue; start() submits a loop that
 * takes one, runs before(), runs and awaits run() with the task's optional timeout, then calls
 * fail, cancel or done followed by always, and moves to the chained task after a success. The
 * current task is published as a property change. stop() cancels the loop and any running work and
 * empties the queue, and shutdown() also stops the executor.
 */
package it.caen.compass.controller.utils.task;

import it.caen.compass.model.AbstractModel;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class TaskManager extends AbstractModel {

    private final static Logger LOG = Logger.getLogger(TaskManager.class.getName());

    private Future handle;
    private Future currentTaskHandler;
    private final ExecutorService executorService;
    private final BlockingQueue<Task> queue;
    private Task currentTask;

    public static final String PROP_CURRENTTASK = "currentTask";

    public TaskManager() {
        this(Executors.newCachedThreadPool());
    }

    public TaskManager(ExecutorService executorService) {
        this.executorService = executorService;
        // Capacity is ten; add() throws IllegalStateException instead of returning false once ten
        // tasks are waiting.
        queue = new ArrayBlockingQueue<>(10);
    }

    /**
     * The task is pushed to the end of the queue.
     *
     * @param name the name of the task
     * @param r the operation to be executed
     */
    public boolean addTask(String name, Runnable r) {
        return addTask(TaskFactory.createTask(name, r));
    }

    /**
     * The task is pushed to the end of the queue.
     *
     * @param name the name of the task
     * @param r the operation to be executed
     */
    public boolean addTask(String name, Callable r) {
        return addTask(TaskFactory.createTask(name, r));
    }

    public boolean addTask(Task task) {
        // The back-reference is set before queuing so the task can reach its manager once the loop
        // picks it up.
        task.setTaskManager(this);
        return queue.add(task);
    }

    public void addTaskAndWait(Task task) throws InterruptedException {
        CountDownLatch cdl = new CountDownLatch(1);
        // The latch is released by the always hook, which the loop calls after fail, cancel and
        // done alike.
        addTask(TaskFactory.createTask(task).always((tm, t) -> cdl.countDown()));
        cdl.await();
    }

    public boolean addTaskAndWait(Task task, int timeout)
            throws InterruptedException {
        CountDownLatch cdl = new CountDownLatch(1);
        addTask(TaskFactory.createTask(task).always((tm, t) -> cdl.countDown()));
        // Returns false if the timeout in milliseconds passes first; the task stays queued or
        // running.
        return cdl.await(timeout, TimeUnit.MILLISECONDS);
    }

    public synchronized Task getCurrentTask() {
        return currentTask;
    }

    public synchronized void setCurrentTask(Task t) {
        Task oldCurrentTask = this.currentTask;
        this.currentTask = t;
        firePropertyChange(PROP_CURRENTTASK, oldCurrentTask, t);
    }

    public synchronized void start() {
        handle = executorService.submit(() -> {
            try {
                while (true) {
                    // take() blocks until a task arrives; an interrupt from stop() ends the loop
                    // through the outer catch.
                    setCurrentTask(queue.take());
                    // Repeats while a chain continues; a null current task sends the loop back to
                    // the queue.
                    while (getCurrentTask() != null) {
                        Task task = getCurrentTask();
                        try {
                            // before() must finish on the event thread before the work starts.
                            invokeAndWait(() -> {
                                task.before();
                            });
                            // The work runs on its own pool thread so this loop can enforce the
                            // timeout and allow cancellation.
                            currentTaskHandler = executorService.submit(() -> {
                                task.run();
                                return true;
                            });
                            // A timeout of zero or less waits forever; with 5000 the loop waits
                            // five seconds, then marks the task failed and expired and interrupts
                            // its thread.
                            long timeout = task.getTimeout();
                            try {
                                if (timeout > 0) {
                                    currentTaskHandler.get(timeout, TimeUnit.MILLISECONDS);
                                }
                                else {
                                    currentTaskHandler.get();
                                }
                                task.setDone(true);
                            }
                            catch (CancellationException ex) {
                                // Thrown when cancelCurrentTask() or stop() cancelled the work.
                                task.setCancelled(true);
                            }
                            catch (ExecutionException ex) {
                                task.setFailed(true);
                                // Unwrapped so the task keeps the exception thrown by run()
                                // itself.
                                task.setError(ex.getCause());
                            }
                            catch (TimeoutException ex) {
                                task.setFailed(true);
                                task.setExpired(true);
                                currentTaskHandler.cancel(true);
                            }
                            try {
                                // Failure is checked before cancellation, so exactly one of the
                                // three hooks runs.
                                if (task.isFailed()) {
                                    invokeAndWait(() -> {
                                        task.fail();
                                    });
                                }
                                else if (task.isCancelled()) {
                                    invokeAndWait(() -> {
                                        task.cancel();
                                    });
                                }
                                else {
                                    invokeAndWait(() -> {
                                        task.done();
                                    });
                                }
                            }
                            finally {
                                // Runs even when the chosen hook throws.
                                invokeAndWait(() -> {
                                    task.always();
                                });
                            }

                            // Only a successful task continues to its chained task.
                            if (task.isDone()) {
                                setCurrentTask(task.getChainedTask());
                            }
                            else {
                                setCurrentTask(null);
                            }
                        }
                        catch (InvocationTargetException ex) {
                            LOG.log(Level.SEVERE, "Task error", ex);
                            // drop the task so it is not executed again
                            setCurrentTask(null);
                        }
                    }
                }
            }
            catch (InterruptedException ex) {
                LOG.log(Level.FINE, "{0} has been interrupted", this);
            }
        });

    }

    public synchronized void stop() {
        if (handle != null) {
            // Interrupting the loop thread ends take() or the wait on the running work.
            handle.cancel(true);
        }
        if (currentTaskHandler != null) {
            currentTaskHandler.cancel(true);
            currentTaskHandler = null;
        }
        // Removes a snapshot of the queued tasks; tasks added during the loop can remain.
        for (Task task : queue.toArray(new Task[0])) {
            queue.remove(task);
        }
    }

    public void shutdown() {
        stop();
        // After shutdownNow the executor rejects new work, so start() cannot be used again.
        executorService.shutdownNow();
        LOG.info(this + " shutdown complete");
    }

    private void invokeAndWait(Runnable runnable) throws InterruptedException, InvocationTargetException {
        SwingUtilities.invokeAndWait(runnable);
    }

    public synchronized void cancelCurrentTask() {
        // Interrupts the work only for a cancellable task; the loop then sees the cancellation and
        // calls the task's cancel hook.
        if (null != currentTaskHandler && null != currentTask && currentTask.isCancellable()) {
            currentTaskHandler.cancel(true);
        }
    }
}
