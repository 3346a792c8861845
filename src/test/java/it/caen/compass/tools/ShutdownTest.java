/*
 * Starts the program in a child JVM twice, through run, and checks what each child writes to its
 * output file. The first child switches to the MINT look and feel, flips the PDF report
 * preference, turns HV on and leaves by File > Exit. The second leaves by a window-closing event
 * and must start with MINT and the flipped flag, which shows both were stored. While a child runs,
 * the parent records every descendant process. It requires at least two of them and expects all to
 * end soon after the child exits.
 */
package it.caen.compass.tools;

import static it.caen.compass.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import it.caen.compass.controller.LookAndFeelController.Laf;
import it.caen.compass.view.ActionManager.ActionKey;

import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

/**
 * Ending the program ONLINE with HV on, by File > Exit and by closing the window, each run as a child process
 * (the program ends its JVM); the second run also finds the look and feel and the preferences of the first.
 */
class ShutdownTest {

    @Test
    void exitAsksAboutHvAndEndsWithCodeZeroStoppingTheStandIns() throws Exception {
        // 1 is JOptionPane.NO_OPTION and 0 is YES_OPTION, so the first child answers no to the HV
        // question and the second yes; both must still exit with code 0.
        String first = run("exit", 1);
        assertTrue(first.contains("QUESTION High voltage"), first);
        // (?s) lets .* span lines, and the greedy leading .* makes the last "PDF x" win. That is
        // the flipped value printed after the change, not the earlier "START PDF x". If nothing
        // matches, the whole output is returned unchanged.
        String pdf = first.replaceAll("(?s).*PDF (\\w+).*", "$1");

        String second = run("close", 0);
        assertTrue(second.contains("LAF MintLookAndFeel"), second);
        assertTrue(second.contains("START PDF " + pdf), second);
        assertTrue(second.contains("QUESTION High voltage"), second);
    }

    private static String run(String how, int answer) throws Exception {
        Path out = Files.createTempFile("shutdown", ".txt");
        // Runs the same java executable with the parent's class path and preferences root, so the
        // second child sees what the first one stored. Standard error is merged into standard
        // output, which goes to a temporary file.
        Process child = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-cp", System.getProperty("java.class.path"),
                "-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"), Child.class.getName(), how, "" + answer)
                .redirectErrorStream(true).redirectOutput(out.toFile()).start();
        Set<ProcessHandle> standIns = new HashSet<>();
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(240);
        // Polls every 200 ms and adds the child's descendants each round, since they can only be
        // found while the child is alive. After 240 seconds all of them and the child are killed
        // and the test fails with the output so far.
        while (!child.waitFor(200, TimeUnit.MILLISECONDS)) {
            child.descendants().forEach(standIns::add);
            if (System.nanoTime() > end) {
                child.descendants().forEach(ProcessHandle::destroyForcibly);
                child.destroyForcibly();
                fail("the child program did not end: " + Files.readString(out));
            }
        }
        String output = Files.readString(out);
        assertEquals(0, child.exitValue(), output);
        // At least two descendant processes must have been seen during the run.
        assertTrue(standIns.size() >= 2, standIns.toString());
        // Every recorded descendant must end within 10 seconds of the child's exit.
        waitFor("the stand-ins to end", 10, () -> standIns.stream().noneMatch(ProcessHandle::isAlive));
        return output;
    }

    /** The child program: ONLINE with HV on, then ended as asked, answering the HV question; any failure ends it with 2. */
    public static class Child {
        public static void main(String[] args) {
            try {
                run(args);
            } catch (Throwable t) {
                t.printStackTrace();
                System.exit(2);
            }
        }

        private static void run(String[] args) throws Exception {
            start();
            System.out.println("LAF " + UIManager.getLookAndFeel().getClass().getSimpleName());
            boolean pdf = model().getCreatePdfReport();
            System.out.println("START PDF " + pdf);
            if (args[0].equals("exit")) {
                lookAndFeel(Laf.MINT);
                act(ActionKey.PREFERENCES);
                SwingUtilities.invokeLater(find(javax.swing.JCheckBox.class, 10, b -> b.getText().equals("Save run report as PDF"))::doClick);
                sleep(300);
                answer(JOptionPane.OK_OPTION);
                // Waits until the model's PDF flag differs from the value read at start before
                // printing the new one.
                waitFor("PDF report", 10, () -> model().getCreatePdfReport() != pdf);
                System.out.println("PDF " + !pdf);
            } else {
                lookAndFeel(Laf.NIMBUS);
            }
            online(Files.createTempDirectory("shutdown"));
            // Switches on HV channel 0 of the second board, the one at index 1, which gives the
            // exit path an HV question to ask.
            model().getConfiguration().getBoardList().get(1).getChannel(0).setValue("SRV_PARAM_HVCH_ON", true);
            waitFor("HV on", 30, () -> model().getConfiguration().isHVon());
            if (args[0].equals("exit")) {
                act(ActionKey.SHUTDOWN);
            } else {
                SwingUtilities.invokeLater(() -> start().getView().getMainFrame().dispatchEvent(
                        new WindowEvent(start().getView().getMainFrame(), WindowEvent.WINDOW_CLOSING)));
            }
            System.out.println("QUESTION " + texts(find(JOptionPane.class, 30))); // before the answer ends the program
            answer(Integer.parseInt(args[1]));
            // If answering does not end the JVM within a minute, exit code 3 makes the parent's
            // check for code 0 fail.
            sleep(60_000);
            System.exit(3);
        }

        private static void lookAndFeel(Laf laf) {
            act(ActionKey.LOOKANDFEEL);
            select(laf);
        }
    }
}
