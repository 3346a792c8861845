/*
 * Fills the step with one centred text label; setText replaces its text, and subclasses reach the
 * label through getLabel, for example to add a picture.
 */
package it.caen.compass.wizard;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Step panel showing a single (HTML) text label.
 */
public class LabelStepPanel extends StepPanel {

    private final JLabel label = createTextLabel();

    public LabelStepPanel() {
        super();
        setLayout(new BorderLayout());
        add(label, BorderLayout.CENTER);
    }

    public void setText(String text) {
        label.setText(text);
    }

    protected JLabel getLabel() {
        return label;
    }
}
