/*
 * Wraps execute with done, fail and always callbacks, which can be set through the constructor or
 * through chainable setters that reject null. Before the fail task runs, the exception is stored
 * so that task can read it through getError.
 */
package it.caen.compass.controller;

/**
 * Runs {@code execute()} and then the done task on success or the fail task
 * on error; the always task runs in both cases.
 */
@Deprecated
public class AsynchronusController extends NoopController {
    private Runnable done, fail, always;
    private Throwable error = null;

    public AsynchronusController() {
        done = fail = always = ()->{};
    }

    public AsynchronusController(Runnable done, Runnable fail, Runnable always) {
        this.done = done;
        this.fail = fail;
        this.always = always;
    }

    public AsynchronusController done(Runnable task) {
        if (task == null) {
            throw new NullPointerException();
        }
        done = task;
        return this;
    }

    public AsynchronusController fail(Runnable task) {
        if (task == null) {
            throw new NullPointerException();
        }
        fail = task;
        return this;
    }

    public AsynchronusController always(Runnable task) {
        if (task == null) {
            throw new NullPointerException();
        }
        always = task;
        return this;
    }

    public Throwable getError() {
        return error;
    }

    @Override
    public void run() {
        try {
            // The inner try covers both execute and done, so an exception thrown by the done task
            // also triggers fail.
            try {
                execute();
                done.run();
            } catch (Exception ex) {
                // Stored before fail runs, so the fail task can read it through getError.
                error = ex;
                fail.run();
            } finally {
                always.run();
            }
        } catch (Exception ex) {
            handleException(ex);
        }
    }
}
