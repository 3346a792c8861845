/*
 * Drives a modal multi-step dialog that collects a board order and a start mode for synchronizing
 * boards. The constructor builds the step model and the panel, and init wires the buttons to
 * nextStep, previousStep and cancel, which move the model's current step by enum ordinal. A
 * property listener on the model's current step refreshes the title and turns Next into Apply on
 * the last step, where nextStep calls apply. Each lifecycle event is reported to a WizardHandler,
 * and callers read the results from getOrdered and getStartMode.
 */
package it.caen.compass.wizard.synchronization;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.LocaleController;
import it.caen.compass.model.Board;
import it.caen.compass.model.I18n;
import it.caen.compass.view.actions.ConfigurationCloseAction;
import it.caen.compass.wizard.Wizard;
import it.caen.compass.wizard.WizardHandler;
import it.caen.compass.wizard.WizardModel;
import it.caen.compass.wizard.synchronization.model.StartMode;
import it.caen.compass.wizard.synchronization.model.SynchronizationWizardModel;
import it.caen.compass.wizard.synchronization.model.SynchronizationWizardStep;
import it.caen.compass.wizard.synchronization.view.SynchronizationWizardPanel;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class SynchronizationWizard implements Wizard
{
    /**
     * Receives the open, next, previous, cancel and apply events; it may stay null, in which case
     * getHandler supplies a handler with empty onPrevious and onNext.
     */
    private WizardHandler<SynchronizationWizard> handler;
    
    private final SynchronizationWizardModel model;
    private final SynchronizationWizardPanel wizardPanel;
    /**
     * Created only in run; cancel and apply dereference it, so they must not be called before run.
     */
    private JDialog dialog;
    private final CompassController controller;

    /**
     * Constructor.
     * @param controller compass controller reference
     */
    public SynchronizationWizard(CompassController controller)
    {
        this.controller = controller;
        // The step model wraps the application model, and the panel is built on it before init
        // attaches listeners to both.
        model = new SynchronizationWizardModel(controller.getModel());
        wizardPanel = new SynchronizationWizardPanel(model);
        init();
    }

    @Override
    public CompassController getController()
    {
        return controller;
    }

    @Override
    public WizardModel getWizardModel()
    {
        return model;
    }

    @Override
    public void run()
    {
        // The handler hears onOpen before any window exists.
        getHandler().onOpen(this);

        dialog = new JDialog();
        dialog.setTitle(I18n.getString("wizard.synchronization.dialog.title"));

        try
        {
            // A missing resource makes getSystemResourceAsStream return null, which ImageIO.read
            // rejects with an exception; the catch logs a warning and the dialog keeps its default
            // icon.
            dialog.setIconImage(
                ImageIO.read(ClassLoader.getSystemResourceAsStream("images/wizard.synchronization.png"))); //NOI18N
        }
        catch (Exception ex)
        {
            Logger.getLogger(ConfigurationCloseAction.class.getName()).log(Level.WARNING, "missing wizard icon", ex); //NOI18N
        }

        // Application modality blocks input to other windows while the wizard is shown; disposing
        // on close fires windowClosed, which the listener below turns into cancel().
        dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setLocation(0, 0);
        dialog.setPreferredSize(new Dimension(1340, 750));
        dialog.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosed(WindowEvent e)
            {
                cancel();
            }
        });
        dialog.setContentPane(wizardPanel);

        // Packing and showing are deferred to the event dispatch thread, so run returns before the
        // modal dialog appears.
        SwingUtilities.invokeLater(() -> {
            dialog.pack();
            dialog.setVisible(true);
        });
    }

    /**
     * Change the model current step.
     * @param step the new step
     */
    public void gotoStep(final SynchronizationWizardStep step)
    {
        final SynchronizationWizardStep current = model.getCurrentStep();
        // Returns without touching the model when the requested step is already current.
        if (Objects.equals(step, current))
        {
            return;
        }
        model.setCurrentStep(step);
    }

    /**
     * go to next step of the wizard or, at the end, apply dialog changes
     */
    @Override
    public void nextStep()
    {
        final SynchronizationWizardStep current = model.getCurrentStep();
        // Steps advance in enum order; on the last constant ordinal + 1 equals values().length, so
        // Next applies instead, e.g. with three steps ordinal 2 gives 3, which is not below 3.
        final int index = current.ordinal() + 1;
        if (index >= SynchronizationWizardStep.values().length)
        {
            apply();
            return;
        }

        gotoStep(SynchronizationWizardStep.values()[index]);
        // onNext fires only after an actual move, never when the wizard applies.
        getHandler().onNext(this);
    }

    /**
     * returns to previous step of the wizard
     */
    @Override
    public void previousStep()
    {
        final SynchronizationWizardStep current = model.getCurrentStep();
        // On the first step the index becomes -1 and the call does nothing, firing no handler
        // event.
        final int index = current.ordinal() - 1;
        if (index < 0)
        {
            return;
        }

        gotoStep(SynchronizationWizardStep.values()[index]);
        getHandler().onPrevious(this);
    }

    /**
     * cancel dialog changes
     */
    @Override
    public void cancel()
    {
        // Hiding does not dispose the dialog, so this does not trigger the windowClosed listener
        // again.
        dialog.setVisible(false);
        getHandler().onCancel(this);
    }

    /**
     * apply dialog changes
     */
    @Override
    public void apply()
    {
        dialog.setVisible(false);
        getHandler().onApply(this);
    }

    /**
     * @return boards in the order chosen in the order step
     */
    public List<Board> getOrdered()
    {
        // Reads the order panel's current list rather than the model's boards field.
        return wizardPanel.getOrderStepPanel().getOrdered();
    }

    /**
     * @return start mode selected in the start mode step
     */
    public StartMode getStartMode()
    {
        // Taken from the start mode panel's selection, not from the model's start mode field.
        return wizardPanel.getStartModeStepPanel().getSelected();
    }

    /**
     * Return true if current step is the last.
     * The last step is special because in this case users can apply dialog changes!
     * 
     * @return true if the current step is the last
     */
    public boolean isLastStep()
    {
        final SynchronizationWizardStep s = model.getCurrentStep();
        int index = s.ordinal();
        // Uses the same ordinal rule as nextStep, so the Apply label appears on exactly the step
        // where Next calls apply.
        return index == SynchronizationWizardStep.values().length - 1;
    }

    @Override
    public WizardHandler getHandler()
    {
        // With no handler set, a new handler with empty onPrevious and onNext is built on every
        // call, so callers never receive null.
        return handler == null ? new WizardHandler()
        {
            @Override public void onPrevious(Wizard wizard) {}
            @Override public void onNext(Wizard wizard) {}
        } : handler;
    }

    @Override
    public void setHandler(WizardHandler handler)
    {
        this.handler = handler;
    }
    
    //------------------------------------------------------------------------------------------------
    // Private implementation
    //------------------------------------------------------------------------------------------------
    private void init()
    {
        wizardPanel.getOrderStepPanel().setName("ORDER_PANEL");
        wizardPanel.getStartModeStepPanel().setName("START_PANEL");

        wizardPanel.getCancelButton().setText(I18n.getString("generic.cancel")); //NOI18N
        wizardPanel.getPreviousButton().setText(I18n.getString("generic.previous")); //NOI18N
        wizardPanel.getNextButton().setText(I18n.getString("generic.next")); //NOI18N

        // set font if a custom one must be used
        if (LocaleController.fontName() != null)
        {
            // The locale-specific font family replaces the default one while keeping each
            // component's own style and size.
            Font defButtonFont = wizardPanel.getCancelButton().getFont();
            Font buttonFont = new Font(LocaleController.fontName(), defButtonFont.getStyle(), defButtonFont.getSize());
            wizardPanel.getCancelButton().setFont(buttonFont);
            wizardPanel.getPreviousButton().setFont(buttonFont);
            wizardPanel.getNextButton().setFont(buttonFont);

            Font defTitleFont = wizardPanel.getTitleLabel().getFont();
            Font titleFont = new Font(LocaleController.fontName(), defTitleFont.getStyle(), defTitleFont.getSize());
            wizardPanel.getTitleLabel().setFont(titleFont);
        }

        // events
        wizardPanel.getCancelButton().addActionListener(e -> cancel());
        wizardPanel.getPreviousButton().addActionListener(e -> previousStep());
        wizardPanel.getNextButton().addActionListener(e -> nextStep());
        // Relabels Next and updates the title whenever the model's current step changes, so step
        // changes only need to go through the model.
        model.addPropertyChangeListener("currentStep", e -> {
            if (isLastStep())
            {
                wizardPanel.getNextButton().setText(I18n.getString("generic.apply")); //NOI18N
            }
            else
            {
                wizardPanel.getNextButton().setText(I18n.getString("generic.next")); //NOI18N
            }
            wizardPanel.getTitleLabel().setText(model.getCurrentStepTitle());
        });

        // set first title
        wizardPanel.getTitleLabel().setText(model.getCurrentStepTitle());
    }
    
}
