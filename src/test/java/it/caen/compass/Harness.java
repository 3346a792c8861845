package it.caen.compass;

import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.CompassModel;
import it.caen.compass.view.ActionManager.ActionKey;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Starts the program once per test JVM the way a user does (CompassApp.main, with the stand-ins of
 * stubs/, the working directory of the tests) and plays the user's part: actions, dialogs, the plot window.
 */
public final class Harness {

    /**
     * This holds one program per test JVM and is set only by start.
     */
    private static CompassApp app;

    private Harness() {
    }

    /** Starts the program with its own DPP server stand-in and waits for READY. */
    public static synchronized CompassApp start() {
        // Only the first call launches the program. Later calls return the same instance.
        if (app == null) {
            // These properties are read by main, so they must be set before it runs. Each port is
            // free only when it is picked and may be taken again before the server binds it.
            System.setProperty("dpp.server.launch", "true");
            System.setProperty("dpp.server.port", Integer.toString(freePort()));
            System.setProperty("dpp.server.data.port", Integer.toString(freePort()));
            CompassApp.main(new String[0]);
            app = CompassApp.getInstance();
            await(ApplicationState.READY, 90);
        }
        return app;
    }

    public static CompassModel model() {
        return start().getModel();
    }

    public static ApplicationState state() {
        // This reads the instance directly instead of through start, so a timeout message never
        // launches the program.
        return CompassApp.getInstance().getModel().getStateModel().getCurrentState();
    }

    /** Waits until the program reaches the state, then lets the Swing thread run what the state change queued. */
    public static void await(ApplicationState state, int seconds) {
        waitFor("state " + state, seconds, () -> state() == state);
        try {
            SwingUtilities.invokeAndWait(() -> { }); // the state's strategy attaches its listeners there
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void waitFor(String what, int seconds, BooleanSupplier condition) {
        // nanoTime measures elapsed time without following wall clock changes. The condition is
        // checked before the deadline, so a condition that already holds returns at once.
        long end = System.nanoTime() + Duration.ofSeconds(seconds).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                // On timeout the failure lists the title and texts of every showing dialog, to
                // show what blocked the program.
                StringBuilder shown = new StringBuilder();
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog d && d.isShowing()) {
                        shown.append(" [").append(d.getTitle()).append(": ").append(texts(d).trim()).append(']');
                    }
                }
                fail("timed out waiting for " + what + " (state " + state() + ", dialogs" + shown + ")");
            }
            sleep(100);
        }
    }

    /** From READY: a new project in the folder whose boards are scanned and connected (run source ONLINE). */
    public static void online(Path folder) {
        // The project is built only while no board is loaded. Later callers reuse the same project
        // and only wait for ONLINE.
        if (model().getConfiguration().getBoardList().isEmpty()) {
            act(ActionKey.CONFIGURATION_NEW);
            choose(folder);
            await(ApplicationState.PROJECT_OPEN, 30);
            act(ActionKey.SCAN);
        }
        await(ApplicationState.ONLINE, 90);
    }

    /** The value the DPP server holds for the parameter of a channel of the board (-1: the board's), NaN if unread. */
    public static double server(Board b, int channel, String id) {
        try {
            // Any failure, including an unknown id, yields NaN and not an exception.
            return model().getDppClient().getParameter(b.getId(), channel, model().getParameterDescriptor(id)).getValue();
        } catch (Exception ex) {
            return Double.NaN;
        }
    }

    /** Collects the lines the program writes to the plot window from now on. */
    public static List<String> sent() {
        // The program's "Plot tx:" records are FINE, so the logger level must allow them for the
        // handler to see them.
        Logger.getLogger(it.caen.compass.services.plot.PlotterProcess.class.getName()).setLevel(Level.FINE);
        return logged(it.caen.compass.services.plot.PlotterProcess.class,
                r -> r.getMessage().startsWith("Plot tx:") ? String.valueOf(r.getParameters()[0]) : null);
    }

    /** Collects from now on what the function makes of the records that the class logs (null: not collected). */
    public static List<String> logged(Class<?> source, Function<LogRecord, String> line) {
        // Logging threads add lines while the test thread reads them.
        List<String> lines = new CopyOnWriteArrayList<>();
        // The handler is never removed, so every call adds one more, and each list keeps filling
        // until the JVM ends.
        Logger.getLogger(source.getName()).addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                String collected = line.apply(r);
                if (collected != null) {
                    lines.add(collected);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return lines;
    }

    /** Performs an action as its menu item or tool bar button does (later, on the Swing thread). */
    public static void act(ActionKey key) {
        // invokeLater keeps the test thread free while the action blocks in a modal dialog. The
        // method returns before the action runs.
        SwingUtilities.invokeLater(() -> start().getView().getActionManager().getAction(key)
            .actionPerformed(new ActionEvent(app.getView().getMainFrame(), ActionEvent.ACTION_PERFORMED, key.name())));
    }

    /** Waits for a dialog showing an option pane and answers it with the option (e.g. JOptionPane.YES_OPTION). */
    public static String answer(int option) {
        JOptionPane pane = find(JOptionPane.class, 30);
        String text = String.valueOf(pane.getMessage() instanceof Component c ? texts(c) : pane.getMessage());
        // Without this wait, the value set below could be overwritten by the reset.
        sleep(500); // the dialog resets the pane's value when its shown event arrives
        // A pane without custom options takes the option itself as its value. Otherwise the option
        // indexes its options array.
        SwingUtilities.invokeLater(() -> pane.setValue(pane.getOptions() == null ? option : pane.getOptions()[option]));
        waitFor("the dialog to close", 10, () -> !pane.isShowing());
        return text;
    }

    /** Waits for an input dialog and approves it with the value. */
    public static void select(Object value) {
        JOptionPane pane = find(JOptionPane.class, 30);
        SwingUtilities.invokeLater(() -> {
            // The input value is set first because setting the value closes the dialog.
            pane.setInputValue(value);
            pane.setValue(JOptionPane.OK_OPTION);
        });
        waitFor("the selection", 10, () -> !pane.isShowing());
    }

    /** Closes the project. */
    public static void close() {
        act(ActionKey.CONFIGURATION_CLOSE);
        await(ApplicationState.READY, 30);
    }

    /** Waits for a file chooser and approves the files. */
    public static void choose(Path... files) {
        JFileChooser chooser = find(JFileChooser.class, 30);
        SwingUtilities.invokeLater(() -> {
            // This does not wait for the chooser to close. Callers wait for the resulting state.
            chooser.setSelectedFiles(java.util.Arrays.stream(files).map(Path::toFile).toArray(java.io.File[]::new));
            chooser.approveSelection();
        });
    }

    /** Waits for a showing dialog holding a component of the type. */
    public static <T extends Component> T find(Class<T> type, int seconds) {
        return find(type, seconds, t -> true);
    }

    /** Waits for a showing dialog holding a component of the type that the condition accepts. */
    public static <T extends Component> T find(Class<T> type, int seconds, Predicate<T> which) {
        // The array lets the lambda hand back the component it found.
        Object[] found = new Object[1];
        waitFor(type.getSimpleName(), seconds, () -> {
            for (Window w : Window.getWindows()) {
                // Only showing dialogs are searched, so components of the main frame are never
                // found here.
                if (w instanceof JDialog && w.isShowing() && (found[0] = first(w, type, which)) != null) {
                    return true;
                }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    /** The first component of the type that the condition accepts: c itself or one inside it; null if none. */
    public static <T extends Component> T first(Component c, Class<T> type, Predicate<T> which) {
        // The search is depth-first and the first accepted match wins.
        if (type.isInstance(c) && which.test(type.cast(c))) {
            return type.cast(c);
        }
        if (c instanceof Container container) {
            for (Component child : container.getComponents()) {
                T f = first(child, type, which);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * This joins the text of every label and text component, depth-first, each followed by a
     * space.
     */
    public static String texts(Component c) {
        StringBuilder sb = new StringBuilder();
        if (c instanceof javax.swing.JLabel l) {
            sb.append(l.getText()).append(' ');
        } else if (c instanceof javax.swing.text.JTextComponent t) {
            sb.append(t.getText()).append(' ');
        }
        if (c instanceof Container container) {
            for (Component child : container.getComponents()) {
                sb.append(texts(child));
            }
        }
        return sb.toString();
    }

    /** Plays a line of the plot window's user through the CoMPASSPlot stand-in's control channel. */
    public static void play(String line) {
        // The path is resolved against the working directory.
        Path control = Paths.get("plot", "linux", "bin", "control");
        waitFor("the plot control channel", 30, () -> Files.exists(control));
        FutureTask<Path> write = new FutureTask<>(() -> Files.writeString(control, line + "\n"));
        Thread writer = new Thread(write, "control pipe writer"); // opening the pipe waits for its reader
        // A daemon thread cannot keep the JVM alive if no reader ever opens the pipe. The 30 s
        // timeout then fails the test.
        writer.setDaemon(true);
        writer.start();
        try {
            write.get(30, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            fail("no plot stand-in reads " + control);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }

    public static int freePort() {
        // Port 0 makes the system pick an unused port. The socket closes on return, freeing the
        // port.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
