/*
 * Base for units of work queued on a task manager: a subclass supplies run, and callers attach at
 * most one callback per hook (before, done, fail, cancel, always) through fluent setters. Calling
 * a hook without arguments invokes its callback with the task manager and this task, or does
 * nothing if none is set. State flags live in one bit set indexed by the Flag ordinals. A timeout,
 * an error and an optional next task in a chain are stored with the task.
 */
package it.caen.compass.controller.utils.task;

import java.util.BitSet;
import java.util.logging.Logger;

public abstract class Task implements Runnable {

    protected static final Logger LOG = Logger.getLogger(Task.class.getName());

    /**
     * The ordinal of each constant is its bit index in bitSet.
     */
    public static enum Flag {

        EXPIRED,
        MODAL,
        DONE,
        FAILED,
        CANCELLABLE,
        CANCELLED
    }

    /**
     * Passed to every callback; it stays null until setTaskManager is called.
     */
    private TaskManager taskManager;

    /**
     * Starts at -1; this class only stores the value and returns it through getTimeout.
     */
    private long timeout = -1;
    private Throwable error;

    private TaskRunnable before;
    private TaskRunnable done;
    private TaskRunnable fail;
    private TaskRunnable cancel;
    private TaskRunnable always;
    /**
     * Next task in a chain built by TaskFactory.createTaskChain; this class only stores it.
     */
    private Task chainedTask;

    private final BitSet bitSet = new BitSet();
    private String name;
    private String description;

    public Task(String name) {
        this.name = name;
        // Every task starts modal, and all other flags start clear.
        this.bitSet.set(Flag.MODAL.ordinal(), true);
    }

    public Task getChainedTask() {
        return this.chainedTask;
    }

    public Task setChainedTask(Task chained) {
        this.chainedTask = chained;
        return this;
    }

    public TaskManager getTaskManager() {
        return taskManager;
    }

    public void setTaskManager(TaskManager taskManager) {
        this.taskManager = taskManager;
    }

    public String getName() {
        return name;
    }

    public Task setName(String name) {
        this.name = name;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public Task setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Generic flag test, so is(Flag.CANCELLABLE) gives the same result as isCancellable().
     */
    public boolean is(Flag flag) {
        return this.bitSet.get(flag.ordinal());
    }

    public boolean isExpired() {
        return this.bitSet.get(Flag.EXPIRED.ordinal());
    }

    public void setExpired(boolean expired) {
        this.bitSet.set(Flag.EXPIRED.ordinal(), expired);
    }

    public boolean isModal() {
        return this.bitSet.get(Flag.MODAL.ordinal());
    }

    public void setModal(boolean b) {
        this.bitSet.set(Flag.MODAL.ordinal(), b);
    }

    public boolean isDone() {
        return this.bitSet.get(Flag.DONE.ordinal());
    }

    public void setDone(boolean b) {
        this.bitSet.set(Flag.DONE.ordinal(), b);
    }

    public boolean isFailed() {
        return this.bitSet.get(Flag.FAILED.ordinal());
    }

    public void setFailed(boolean b) {
        this.bitSet.set(Flag.FAILED.ordinal(), b);
    }

    public boolean isCancelled() {
        return this.bitSet.get(Flag.CANCELLED.ordinal());
    }

    public void setCancelled(boolean b) {
        this.bitSet.set(Flag.CANCELLED.ordinal(), b);
    }

    public boolean isCancellable() {
        return this.bitSet.get(Flag.CANCELLABLE.ordinal());
    }

    public void setCancellable(boolean b) {
        this.bitSet.set(Flag.CANCELLABLE.ordinal(), b);
    }

    public long getTimeout() {
        return timeout;
    }

    public Task setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public Throwable getError() {
        return error;
    }

    public Task setError(Throwable error) {
        this.error = error;
        return this;
    }

    /**
     * Hooks are synchronized on the task, so a callback runs while holding this task's lock, and a
     * hook call on the same task from another thread waits for it.
     */
    public synchronized Task before() {
        if (null != before) {
            invoke(before);
        }
        return this;
    }

    /**
     * Replaces any earlier before callback, so only the last one registered runs.
     */
    public synchronized Task before(TaskRunnable runnable) {
        this.before = runnable;
        return this;
    }

    public synchronized Task done() {
        if (null != done) {
            invoke(done);
        }
        return this;
    }

    public synchronized Task done(TaskRunnable runnable) {
        this.done = runnable;
        return this;
    }

    public synchronized Task fail() {
        if (null != fail) {
            invoke(fail);
        }
        return this;
    }

    public synchronized Task fail(TaskRunnable runnable) {
        this.fail = runnable;
        return this;
    }

    public synchronized Task cancel() {
        if (null != cancel) {
            invoke(cancel);
        }
        return this;
    }

    public synchronized Task cancel(TaskRunnable runnable) {
        this.cancel = runnable;
        return this;
    }

    public synchronized Task always() {
        if (null != always) {
            invoke(always);
        }
        return this;
    }

    public synchronized Task always(TaskRunnable runnable) {
        this.always = runnable;
        return this;
    }

    /**
     * Repeats the caller's null check, so a null callback is ignored either way.
     */
    private void invoke(TaskRunnable runnable) {
        if (runnable != null) {
            runnable.run(getTaskManager(), this);
        }

    }

    @Override
    public String toString() {
        // Falls back to Object's identity string when the name is null.
        String name = getName();
        if (name != null) {
            return name;
        }
        return super.toString();
    }
}
