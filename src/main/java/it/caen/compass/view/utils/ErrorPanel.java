/*
 * Error view showing a message, a Details button and a hidden text area holding the throwable's
 * stack trace; the button toggles the trace and repacks the enclosing dialog so it grows or
 * shrinks to fit. All constructors end in the text-and-throwable one; passing only a throwable
 * uses a localized generic message.
 */
package it.caen.compass.view.utils;

import it.caen.compass.model.I18n;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class ErrorPanel extends JPanel {

    private final JLabel jlText;
    private final JTextArea jtaThrowable;
    private final JButton jbDetails;

    public ErrorPanel(String text) {
        this(text, null);
    }

    public ErrorPanel(Throwable throwable) {
        // The second argument is the fallback text used when the key has no translation.
        this(I18n.getString("error.generic", "A generic error has occurred"), throwable);
    }

    public ErrorPanel(String text, Throwable throwable) {
        jlText = new JLabel(text);
        // A null throwable gives an empty trace area, but the Details button is still added.
        jtaThrowable = new JTextArea(getThrowableText(throwable));
        jbDetails = new JButton();

        init();
    }

    private String getThrowableText(Throwable th) {
        if (th == null) {
            return "";
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The trace is printed through a PrintWriter into an in-memory buffer, and flushed so all
        // of it is in the buffer before reading.
        th.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    private void init() {
        // Caps the size that a parent layout honoring maximum sizes will give this panel.
        setMaximumSize(new Dimension(1024, 768));

        updateLocale();

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        jtaThrowable.setVisible(false);
        jtaThrowable.setBorder(
                BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.DARK_GRAY),
                        BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        // A vertical BoxLayout aligns children by alignmentX, so all three share LEFT_ALIGNMENT to
        // keep a common left edge.
        jlText.setAlignmentX(LEFT_ALIGNMENT);
        jbDetails.setAlignmentX(LEFT_ALIGNMENT);
        jtaThrowable.setAlignmentX(LEFT_ALIGNMENT);
        add(jlText);
        add(jbDetails);
        add(jtaThrowable);
        // Glue at the bottom takes extra height so the content stays at the top.
        add(Box.createVerticalGlue());

        jbDetails.addActionListener(e -> {
            jtaThrowable.setVisible(!jtaThrowable.isVisible());
            Container a = getTopLevelAncestor();
            // Only a JDialog ancestor is repacked; any other ancestor just has its class printed
            // to standard output.
            if (a instanceof JDialog f) {
                f.pack();
            } else {
                System.out.println(a.getClass());
            }
        });
    }

    private void updateLocale() {
        jbDetails.setText(I18n.getString("generic.details", "Details"));
    }

}
