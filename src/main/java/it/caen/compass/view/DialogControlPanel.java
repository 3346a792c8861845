/*
 * Builds a right-aligned button row whose Apply and Cancel buttons run caller-supplied tasks when
 * clicked; the constructor stores the tasks and creates the buttons, then init wires the listeners
 * and adds Cancel before Apply.
 */
package it.caen.compass.view;

import it.caen.compass.model.I18n;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

public class DialogControlPanel extends JPanel {

    private final JButton jbCancel;
    private final JButton jbApply;
    private final Runnable cancelTask;
    private final Runnable applyTask;

    public DialogControlPanel(Runnable applyTask, Runnable cancelTask) {

        super(new FlowLayout(FlowLayout.RIGHT));
        // Only the apply task is required; a null cancel task is allowed and handled in init.
        if (applyTask == null) {
            throw new NullPointerException("apply task cannot be null");
        }
        this.cancelTask = cancelTask;
        this.applyTask = applyTask;

        jbCancel = new JButton(I18n.getString("dialog.control.cancel"));
        jbApply = new JButton(I18n.getString("dialog.control.apply"));

        init();
    }

    public DialogControlPanel(Runnable applyTask) {
        this(applyTask, null);
    }

    private void init() {

        jbApply.addActionListener(event -> applyTask.run());
        if (cancelTask != null) {
            jbCancel.addActionListener(event -> cancelTask.run());
        } else {
            // With no cancel task the button is hidden rather than left out, so it is still added
            // below.
            jbCancel.setVisible(false);
        }

        add(jbCancel);
        add(jbApply);

    }

}
