package it.caen.compass.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Wizard content pane: the step title on top, the step panels in the middle
 * (one per step, in step order) and the previous/next/cancel buttons below.
 *
 * @param <S> the step type
 */
public class WizardPanel<S extends Step> extends JPanel {

    private final WizardModel<S> model;
    private final JLabel titleLabel = new JLabel();
    private final JButton previousButton = new JButton();
    private final JButton nextButton = new JButton();
    private final JButton cancelButton = new JButton();
    private final CardLayout cards = new CardLayout();
    private final JPanel stepPanels = new JPanel(cards);

    public WizardPanel(WizardModel<S> model) {
        super(new BorderLayout());
        this.model = model;
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 20f));
        titleLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(previousButton);
        buttons.add(nextButton);
        buttons.add(cancelButton);
        add(titleLabel, BorderLayout.NORTH);
        add(buttons, BorderLayout.SOUTH);
        model.addPropertyChangeListener(WizardModel.PROP_CURRENT_STEP, e -> onStepChange((Step) e.getNewValue()));
    }

    public WizardModel<S> getModel() {
        return model;
    }

    public JLabel getTitleLabel() {
        return titleLabel;
    }

    public JButton getPreviousButton() {
        return previousButton;
    }

    public JButton getNextButton() {
        return nextButton;
    }

    public JButton getCancelButton() {
        return cancelButton;
    }

    /**
     * Adds the panel of the next step; panels are shown by step ordinal.
     * @param panel the step panel
     */
    protected void addStepPanel(StepPanel panel) {
        if (stepPanels.getParent() == null) {
            add(stepPanels, BorderLayout.CENTER);
        }
        stepPanels.add(panel, String.valueOf(stepPanels.getComponentCount()));
    }

    /**
     * Called when the model changes step: shows the step panel of the new step.
     * @param step the new step
     */
    protected void onStepChange(Step step) {
        cards.show(stepPanels, String.valueOf(step.ordinal()));
    }
}
