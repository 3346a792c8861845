/*
 * Runs an external program through ProcessBuilder behind a two-state machine (idle and running),
 * and the synchronized public methods forward each call to the current state. Starting launches
 * the process and hands work to a thread pool: one task waits for exit, one logs stderr, one
 * passes non-empty stdout lines to the subclass's parse, and one copies lines from a bounded queue
 * into stdin. Stopping destroys the process, cancels the stream tasks and returns to idle, while
 * shutdown also stops the pool. Subclasses supply the command, logger, line parsing and exit
 * feedback, and may override the working directory, arguments and environment.
 */
package it.caen.compass.services;

import it.caen.compass.model.I18n;
import it.caen.compass.view.OptionPane;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.PushbackInputStream;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractProcess {

    private Process process;
    private Future inputHandle;
    private Future outputHandle;
    private Future errorHandle;
    /**
     * Lines waiting to be written to the process's stdin; with capacity 20, a write waits for room
     * and the line is not queued if none appears in time.
     */
    private final BlockingQueue<String> queue = new ArrayBlockingQueue<>(20);
    private ExecutorService executor;
    private final State idle = new IdleState();
    private final State running = new RunningState();
    /**
     * Every instance begins idle and only IdleState.start moves it to running.
     */
    private State current = idle;

    protected abstract void parse(String line);

    public abstract String getCommand();

    protected abstract Logger getLogger();

    protected abstract String getTerminatedPopupMsg();

    protected abstract void processFeedback(int exitValue);

    public Process getProcess() {
        return process;
    }

    protected String getWorkingDir() {
        return null;
    }

    /**
     * Returning null makes start split the resolved command string on spaces to build the argument
     * list.
     */
    protected String[] getArguments() {
        return null;
    }

    public State getCurrent() {
        return current;
    }

    public void setCurrent(State current) {
        this.current = current;
    }

    /**
     * Hook that receives the ProcessBuilder's own environment map before the process starts; the
     * default leaves it unchanged.
     */
    public void setEnvironment(Map<String, String> env) {
    }

    /**
     * A fresh pool is made when there is none or the previous one has terminated after
     * shutdownNow, so a start after a shutdown still gets threads; five matches the five tasks
     * each start submits.
     */
    private ExecutorService getExecutor() {
        if (executor == null || executor.isTerminated()) {
            executor = Executors.newFixedThreadPool(5);
        }

        return executor;
    }

    /**
     * Synchronizing on the instance keeps state changes from interleaving; the current state
     * decides what each call actually does.
     */
    public synchronized void start() {
        current.start();
    }

    public synchronized void stop() {
        current.stop();
    }

    public synchronized void shutdown() {
        current.shutdown();
    }

    public synchronized void write(String line) {
        current.write(line);
    }
    
    public synchronized boolean isRunning() {
        return current.isRunning();
    }

    public interface State {

        boolean isRunning();

        void start();

        void stop();

        void shutdown();

        void write(String line);
    }

    private class IdleState implements State {

        public IdleState() {
        }

        @Override
        public void start() {
            try {
                // For example, working dir "bin" and command "tool -v" with no arguments resolve
                // to "<absolute>/bin/tool -v", which the split below turns into the program path
                // and "-v".
                String command = Paths.get(getWorkingDir()).toAbsolutePath().resolve(getCommand()).toAbsolutePath().toString();
                String[] args = getArguments();
                String[] commands;
                if (args == null)
                {
                    commands = command.split(" ");
                }
                else
                {
                    // With explicit arguments the resolved path becomes element 0 and is not
                    // split, and the arguments follow unchanged.
                    commands = new String[args.length + 1];
                    commands[0] = command;
                    System.arraycopy(args, 0, commands, 1, args.length);
                }
                process = createProcess(getWorkingDir(), commands);

                // The finally block runs even after an interrupt, when exitValue is still 0, so
                // shutdown is called on every path out of this task.
                getExecutor().submit(() -> {
                    int exitValue = 0;
                    // Wait process termination
                    try {
                        exitValue = process.waitFor();
                    }
                    catch (InterruptedException ex) {
                        getLogger().log(Level.FINE, "Process " + getCommand() + " has been interrupted.", ex);
                        return;
                    }
                    finally {
                        getLogger().log(exitValue != 0 ? Level.SEVERE : Level.INFO, String.format("Process %s has been terminated with exit value %d", getCommand(), exitValue));

                        if (exitValue != 0) {
                            processFeedback(exitValue);
                        }

                        // Calls the synchronized outer shutdown, which in the running state stops
                        // the process and then shuts the pool down, interrupting this thread too.
                        AbstractProcess.this.shutdown();
                    }
                });

                // Stderr is only logged line by line and never reaches parse.
                final InputStream err = process.getErrorStream();
                errorHandle = getExecutor().submit(() -> {
                    try (Scanner scanner = new Scanner(err)) {
                        while (scanner.hasNextLine()) {
                            String line = scanner.nextLine();
                            getLogger().log(Level.INFO, "Process {0} err: {1}", new Object[]{getCommand(), line});
                        }
                    }
                    catch (Exception ex) {
                        getLogger().log(Level.SEVERE, "Process " + getCommand() + " error", ex);
                    }
                });

                // The pushback stream lets the probe below read one byte and put it back, so the
                // line reader still sees the whole first line.
                PushbackInputStream in = new PushbackInputStream(process.getInputStream());

                // Wait for the process to produce its first output
                Callable<Integer> readTask = () -> {
                    int b = in.read();
                    if (b != -1) {
                        in.unread(b);
                    }
                    return b;
                };
                // Blocks start for up to 10 seconds until the process writes a byte or closes
                // stdout; end of stream (-1) also counts as ready.
                Future<Integer> future = getExecutor().submit(readTask);
                try {
                    future.get(10000L, TimeUnit.MILLISECONDS);
                }
                catch (InterruptedException | ExecutionException | TimeoutException ex) {
                    if (ex instanceof TimeoutException) {
                        getLogger().log(Level.SEVERE, String.format(I18n.getString("error.process.initialization.timeout"), getCommand()), ex);
                        OptionPane.error(String.format(I18n.getString("error.process.initialization.timeout"), getCommand()));
                    }
                    else {
                        getLogger().log(Level.SEVERE, String.format(I18n.getString("error.process.initialization.inputstream"), getCommand()), ex);
                        OptionPane.error(String.format(I18n.getString("error.process.initialization.inputstream"), getCommand()));
                    }

                    // The state is still idle at this point, so the shutdown call below only shuts
                    // down the thread pool.
                    if (process.isAlive()) {
                        process.destroy();
                    }
                    shutdown();
                }

                inputHandle = getExecutor().submit(() -> {
                    try (Scanner scanner = new Scanner(in)) {
                        while (scanner.hasNextLine()) {
                            String line = scanner.nextLine();
                            // Blank lines are skipped; parse runs on this pool thread, not on the
                            // caller's thread.
                            if (line.isEmpty()) {
                                continue;
                            }
                            getLogger().log(Level.FINE, "Process {0} rx:{1}", new Object[]{getCommand(), line});
                            parse(line);
                        }
                    }
                    catch (Exception ex) {
                        getLogger().log(Level.SEVERE, "Process " + getCommand() + " input error", ex);
                    }
                });

                OutputStream out = process.getOutputStream();
                outputHandle = getExecutor().submit(() -> {
                    // Each queued line gets the platform line separator and is flushed at once so
                    // the process sees it without waiting for a buffer to fill.
                    String newline = System.getProperty("line.separator");
                    try (PrintWriter pw = new PrintWriter(out)) {
                        while (true) {
                            String line = queue.take();
                            pw.write(line + newline);
                            pw.flush();
                            getLogger().log(Level.FINE, "Process {0} tx:{1}", new Object[]{getCommand(), line});
                        }
                    }
                    catch (InterruptedException ex) {
                        getLogger().log(Level.FINEST, "Process {0} output thread has been interrupted", getCommand());
                    }
                    catch (Exception ex) {
                        getLogger().log(Level.SEVERE, "Process " + getCommand() + " output error", ex);
                    }
                });
                // Switching to running only after all tasks are submitted means write never queues
                // lines before the stdin task exists.
                current = running;
            }
            catch (IOException ex) {
                getLogger().log(Level.SEVERE, "Process " + getCommand() + " io error", ex);
                current = idle;
            }
        }

        @Override
        public void shutdown() {
            // Interrupts all pool threads and discards the pool; getExecutor builds a new one on
            // the next start.
            getExecutor().shutdownNow();
        }

        @Override
        public void stop() {
        }

        @Override
        public void write(String line) {
            // Writing is only allowed while running.
            throw new IllegalStateException();
        }

        @Override
        public boolean isRunning() {
            return false;
        }
    }

    private class RunningState implements State {

        @Override
        public void write(String line) {
            try {
                // Waits up to one second for room in the queue; the result of offer is not
                // checked.
                queue.offer(line, 1000L, TimeUnit.MILLISECONDS);
            }
            catch (InterruptedException ex) {
                getLogger().log(Level.FINE, "Process " + getCommand() + " write has been interrupted", ex);
            }
        }

        @Override
        public void start() {
        }

        /**
         * Asks the process to end, waits up to 5 seconds and only logs if it is still alive, then
         * cancels each stream task with interruption and clears its handle. Each step has its own
         * try so one failure does not skip the others, and the state always ends as idle.
         */
        @Override
        public void stop() {
            try {
                if (process.isAlive()) {
                    process.destroy();
                    if (process.waitFor(5000L, TimeUnit.MILLISECONDS)) {
                        getLogger().log(Level.INFO, "Process {0} gracefully destroyed", AbstractProcess.this.getCommand());
                    }
                    else {
                        getLogger().log(Level.WARNING, "Process {0} destruction timed out", AbstractProcess.this.getCommand());
                    }
                }
                else {
                    getLogger().log(Level.WARNING, "Process {0} was already dead", AbstractProcess.this.getCommand());
                }
            }
            catch (Exception ex) {
                getLogger().log(Level.SEVERE, "Process " + AbstractProcess.this.getCommand() + " stop error", ex);
            }

            try {
                if (errorHandle != null) {
                    if (!errorHandle.isDone()) {
                        errorHandle.cancel(true);
                    }
                    errorHandle = null;
                }
            }
            catch (Exception ex) {
                getLogger().log(Level.SEVERE, "Exception occurred killing process " + AbstractProcess.this.getCommand() + " errorHandle task", ex);
            }

            try {
                if (inputHandle != null) {
                    if (!inputHandle.isDone()) {
                        inputHandle.cancel(true);
                    }
                    inputHandle = null;
                }
            }
            catch (Exception ex) {
                getLogger().log(Level.SEVERE, "Exception occurred killing process " + AbstractProcess.this.getCommand() + " inputHandle task", ex);
            }

            try {
                if (outputHandle != null) {
                    if (!outputHandle.isDone()) {
                        outputHandle.cancel(true);
                    }
                    outputHandle = null;
                }
            }
            catch (Exception ex) {
                getLogger().log(Level.SEVERE, "Exception occurred killing process " + AbstractProcess.this.getCommand() + " outputHandle task", ex);
            }
            
            current = idle;
        }

        @Override
        public void shutdown() {
            // stop has already switched to idle, so the outer shutdown call dispatches to
            // IdleState.shutdown and shuts the pool down instead of recursing here.
            stop();
            AbstractProcess.this.shutdown();
        }

        @Override
        public boolean isRunning() {
            return true;
        }
    }

    /**
     * The environment hook runs before start so its changes reach the child, and the directory is
     * set only when one is given, otherwise the child inherits the JVM's current directory.
     */
    private Process createProcess(String workingdir, String... command) throws IOException {
        ProcessBuilder pb;
        pb = new ProcessBuilder(command);

        Map<String, String> env = pb.environment();
        setEnvironment(env);

        if (workingdir != null) {
            pb.directory(Paths.get(workingdir).toAbsolutePath().toFile());
        }

        return pb.start();
    }
}
