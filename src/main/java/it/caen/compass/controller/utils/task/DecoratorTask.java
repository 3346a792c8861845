/*
 * Wraps another Task so that it can stand in for it. Property getters and setters, and run, all go
 * straight to the delegate, so the wrapper holds none of that state itself. Each lifecycle hook
 * (before, fail, done, cancel, always) first runs the superclass hook and then the delegate's. It
 * does this while holding the wrapper's monitor and returns the wrapper.
 */
package it.caen.compass.controller.utils.task;

public class DecoratorTask extends Task {

    private final Task delegate;

    public DecoratorTask(Task delegate) {
        // The superclass gets the delegate's name at construction, but later renames reach only
        // the delegate, because getName and setName both forward.
        super(delegate.getName());
        this.delegate = delegate;
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public Task setName(String name) {
        // This returns whatever the delegate's setter returns, so chained setter calls carry on
        // against the delegate, not this wrapper. The other fluent setters here do the same.
        return delegate.setName(name);
    }

    @Override
    public String getDescription() {
        return delegate.getDescription();
    }

    @Override
    public Task setDescription(String description) {
        return delegate.setDescription(description);
    }

    @Override
    public Task getChainedTask() {
        return delegate.getChainedTask();
    }

    @Override
    public Task setChainedTask(Task chained) {
        return delegate.setChainedTask(chained);
    }

    @Override
    public TaskManager getTaskManager() {
        return delegate.getTaskManager();
    }

    @Override
    public void setTaskManager(TaskManager taskManager) {
        delegate.setTaskManager(taskManager);
    }

    @Override
    public boolean isExpired() {
        return delegate.isExpired();
    }

    @Override
    public void setExpired(boolean expired) {
        delegate.setExpired(expired);
    }

    @Override
    public boolean isModal() {
        return delegate.isModal();
    }

    @Override
    public void setModal(boolean b) {
        delegate.setModal(b);
    }

    @Override
    public boolean isCancelled() {
        return delegate.isCancelled();
    }

    @Override
    public void setCancelled(boolean b) {
        delegate.setCancelled(b);
    }

    @Override
    public boolean isCancellable() {
        return delegate.isCancellable();
    }

    @Override
    public void setCancellable(boolean b) {
        delegate.setCancellable(b);
    }

    @Override
    public long getTimeout() {
        return delegate.getTimeout();
    }

    @Override
    public Task setTimeout(long timeout) {
        return delegate.setTimeout(timeout);
    }

    @Override
    public Throwable getError() {
        return delegate.getError();
    }

    @Override
    public Task setError(Throwable error) {
        return delegate.setError(error);
    }

    @Override
    public void run() {
        // Only the delegate's work runs. The wrapper adds nothing to execution itself.
        delegate.run();
    }

    @Override
    public synchronized Task before() {
        // Both hooks run while holding this wrapper's monitor, superclass first. Another
        // synchronized hook on the wrapper waits until both finish.
        super.before();
        delegate.before();
        // Returning this keeps fluent lifecycle calls on the wrapper.
        return this;
    }

    @Override
    public synchronized Task fail() {
        super.fail();
        delegate.fail();
        return this;
    }

    @Override
    public synchronized Task done() {
        super.done();
        delegate.done();
        return this;
    }

    @Override
    public synchronized Task cancel() {
        super.cancel();
        delegate.cancel();
        return this;
    }

    @Override
    public synchronized Task always() {
        super.always();
        delegate.always();
        return this;
    }

}
