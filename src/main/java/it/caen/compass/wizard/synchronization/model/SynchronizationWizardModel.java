/*
 * Holds the synchronization wizard's choices, namely the board list, start mode, trigger mode and
 * delay, next to the step tracking inherited from WizardModel. It also maps the current step to a
 * localized title. The setters only store values and fire no events here.
 */
package it.caen.compass.wizard.synchronization.model;

import it.caen.compass.model.Board;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.I18n;
import it.caen.compass.wizard.WizardModel;

import java.util.List;

public class SynchronizationWizardModel extends WizardModel<SynchronizationWizardStep>
{
    /**
     * Stays null until setBoards is called; the list is kept as given, not copied.
     */
    private List<Board> boards;
    /**
     * Defaults to trigger-out daisy chaining with a software start.
     */
    private StartMode propagationMode = StartMode.TRGOUT_TRGIN_SOFTWARE;
    private TriggerMode triggerMode = TriggerMode.SOFTWARE;
    private long delay = 0L;

    
    public SynchronizationWizardModel(CompassModel cm)
    {
        // Every new model starts at the disclaimer step.
        super(SynchronizationWizardStep.DISCLAIMER_MODE, cm);
    }

    public List<Board> getBoards()
    {
        return boards;
    }

    public void setBoards(List<Board> boards)
    {
        this.boards = boards;
    }

    public StartMode getStartMode()
    {
        return propagationMode;
    }

    public void setStartMode(StartMode propagationMode)
    {
        this.propagationMode = propagationMode;
    }

    public TriggerMode getTriggerMode()
    {
        return triggerMode;
    }

    public void setTriggerMode(TriggerMode triggerMode)
    {
        this.triggerMode = triggerMode;
    }
    
    public long getDelay()
    {
        return delay;
    }

    public void setDelay(long delay)
    {
        this.delay = delay;
    }

    /**
     * Return the title of the current wizard step.
     * @return title of current step
     */
    public String getCurrentStepTitle()
    {
        final String string;
        // Steps without a case fall through to an untranslated fallback title.
        switch (getCurrentStep())
        {
            case DISCLAIMER_MODE:
                string = I18n.getString("wizard.synchronization.view.step.disclaimer.title");
                break;
            case BOARD_ORDER:
                string = I18n.getString("wizard.synchronization.view.step.order.title");
                break;
            case START_MODE:
                string = I18n.getString("wizard.synchronization.view.step.start.title");
                break;
            default:
                string = "Unknown step";
        }
        return string;
    }

}
