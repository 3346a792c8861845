/*
 * Drives a modal dialog that leads the user from a welcome page to running a DC calibration task,
 * then to a success, error or cancelled page. The class is both the wizard and, through init, its
 * own handler, so button clicks reach nextStep or cancel, which call back into the onNext,
 * onCancel and onApply hooks. On the RUNNING step, onNext checks board licences and builds a
 * DcCalibrationTask whose done, fail and cancel callbacks move the model to the matching step,
 * then queues it on the controller's task manager. The model's current step is the shared state:
 * its property changes relabel and enable the Next button. The application state is set to WIZARD
 * on open, and the built-in handler moves it to ONLINE or COMMITTING on exit.
 */
package it.caen.compass.wizard.dcoffsetcalibration;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.DcCalibrationTask;
import it.caen.compass.controller.LocaleController;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.I18n;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.view.OptionPane;
import it.caen.compass.view.actions.ConfigurationCloseAction;
import it.caen.compass.wizard.Step;
import it.caen.compass.wizard.Wizard;
import it.caen.compass.wizard.WizardHandler;
import it.caen.compass.wizard.WizardModel;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class DcOffsetCalibrationWizard implements Wizard, WizardHandler {

    private static  final Logger LOG = Logger.getLogger(DcOffsetCalibrationWizard.class.getName());

    /**
     * Receives the lifecycle callbacks; init sets it to this instance, and getHandler stands in an
     * empty handler while it is null.
     */
    private WizardHandler<DcOffsetCalibrationWizard> handler;
    private final DcOffsetCalibrationWizardModel model;
    private final DcOffsetCalibrationWizardPanel wizardPanel;
    private final CompassController controller;
    /**
     * Created only in run; cancel, apply and nextStep dereference it, so none of them may be
     * reached before run.
     */
    private JDialog dialog;

    /**
     * Builds the model around the application model, then the panel on that model; init must come
     * last because it wires listeners to both.
     */
    public DcOffsetCalibrationWizard(CompassController controller) {
        this.controller    = controller;
        this.model         = new DcOffsetCalibrationWizardModel( controller.getModel() );
        this.wizardPanel   = new DcOffsetCalibrationWizardPanel(model);
        init();
    }

    @Override
    public CompassController getController() {
        return controller;
    }

    @Override
    public WizardModel getWizardModel() {
        return model;
    }

    @Override
    public void run() {

        // The handler is told first, then the application state switches to WIZARD; onCancel or
        // onApply later moves it out again.
        getHandler().onOpen( this );

        controller.getModel().getStateModel().setCurrentState(ApplicationState.WIZARD);

        dialog = new JDialog();
        dialog.setTitle( I18n.getString("wizard.dcoffsetcalibration.dialog.title") );
        try {
            // A missing or unreadable icon only logs a warning, and the dialog still opens without
            // it.
            dialog.setIconImage( ImageIO.read( ClassLoader.getSystemResourceAsStream("images/wizard.dcoffsetcalibration.png") ));
        }
        catch(Exception ex) {
            Logger.getLogger( ConfigurationCloseAction.class.getName() ).log(
                Level.WARNING,
                "missing wizard icon",
                ex
            );
        }

        // Application-modal, so the rest of the UI is blocked until the dialog is hidden or
        // closed.
        dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Closing from the window frame disposes the dialog and goes through cancel, so the task
        // is stopped and the state reset just as with the Cancel button.
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                cancel();
            }
        });
        dialog.setPreferredSize(new Dimension(800,600));
        dialog.setContentPane(wizardPanel);

        // Packing and showing are deferred to the event thread, so run itself returns at once even
        // though the modal setVisible blocks there until the dialog goes away.
        SwingUtilities.invokeLater( () -> {
            dialog.pack();
            dialog.setVisible(true);
        });
    }

    /**
     * Returns early when the requested step is already current, so no step change is pushed to the
     * model.
     */
    public void gotoStep( DcOffsetCalibrationWizardStep step ) {
        final Step current = model.getCurrentStep();
        if(Objects.equals(step, current)) return;
        model.setCurrentStep(step);
    }

    @Override
    public void nextStep() {

        // Acts on the step shown when Next is pressed: WELCOME moves to RUNNING and asks the
        // handler to start the task, SUCCESS applies, CANCELLED cancels, and any step the switch
        // does not name hides the dialog.
        final DcOffsetCalibrationWizardStep current = model.getCurrentStep();

        DcOffsetCalibrationWizardStep next;
        switch(current) {
            case WELCOME:
                next = DcOffsetCalibrationWizardStep.RUNNING;
                // The step must change before onNext, because onNext switches on the model's
                // current step and only starts the task when it reads RUNNING.
                gotoStep(next);
                getHandler().onNext(this);
                return;
            case SUCCESS:
                apply();
                return;
            case CANCELLED:
                cancel();
                return;
            case ERROR_GENERIC:
            case ERROR_TIMEBOMB:
                next = DcOffsetCalibrationWizardStep.WELCOME;
                break;
            default:
                dialog.setVisible(false);
                return;
        }
    }

    @Override
    public void previousStep() {
    }

    /**
     * Hides the dialog, then lets the handler stop any task and restore the application state.
     */
    @Override
    public void cancel() {
        dialog.setVisible(false);
        getHandler().onCancel(this);
    }

    @Override
    public void apply() {
        dialog.setVisible(false);
        getHandler().onApply(this);
    }

    @Override
    public WizardHandler getHandler() {
        // While no handler is set, a throwaway handler with empty onPrevious and onNext is
        // returned, so callers never get null.
        return (handler == null) ? new WizardHandler() {
            @Override public void onPrevious(Wizard wizard) { }
            @Override public void onNext(Wizard wizard) { }

        } : handler;
    }

    @Override
    public void setHandler(WizardHandler handler) {
        this.handler = handler;
    }

    private void init() {

        // remove and disable previous button
        wizardPanel.getPreviousButton().getParent().remove( wizardPanel.getPreviousButton() );
        wizardPanel.getPreviousButton().setEnabled(false);

        wizardPanel.getCancelButton().setText( I18n.getString("generic.cancel") );
        wizardPanel.getNextButton().setText( I18n.getString("generic.next") );
        // Next starts disabled when allDig2_activeBoards is true for the configuration; the
        // WELCOME branch of the step listener repeats the same test.
        wizardPanel.getNextButton().setEnabled( ! model.getCompassModel().getConfiguration().allDig2_activeBoards());

        // When the locale supplies a font name, the buttons and title switch to that family but
        // keep their style and size.
        if( LocaleController.fontName() != null ) {

            final Font defButtonFont = wizardPanel.getCancelButton().getFont();
            final Font buttonFont = new Font(
                LocaleController.fontName(),
                defButtonFont.getStyle(),
                defButtonFont.getSize()
            );

            wizardPanel.getCancelButton().setFont( buttonFont );
            wizardPanel.getNextButton().setFont( buttonFont );

            final Font defTitleFont = wizardPanel.getTitleLabel().getFont();
            final Font titleFont = new Font(
                LocaleController.fontName(),
                defTitleFont.getStyle(),
                defTitleFont.getSize()
            );

            wizardPanel.getTitleLabel().setFont( titleFont );
        }

        wizardPanel.getCancelButton().addActionListener( e -> cancel() );
        wizardPanel.getNextButton().addActionListener( e -> nextStep() );

        // Keeps the Next button in step with the model: WELCOME recomputes the enabled test,
        // RUNNING disables it until the task ends, and SUCCESS turns it into an enabled Close that
        // leads to apply. Other steps leave the button as it was.
        model.addPropertyChangeListener("currentStep", e -> {
            switch( (DcOffsetCalibrationWizardStep) e.getNewValue() ) {
                case WELCOME:
                    wizardPanel.getNextButton().setText( I18n.getString("generic.next") );
                    wizardPanel.getNextButton().setEnabled( ! model.getCompassModel().getConfiguration().allDig2_activeBoards() );
                    break;

                case SUCCESS:
                    wizardPanel.getNextButton().setText( I18n.getString("generic.close") );
                    wizardPanel.getNextButton().setEnabled( true );
                    break;

                case RUNNING:
                    wizardPanel.getNextButton().setText( I18n.getString("generic.next") );
                    wizardPanel.getNextButton().setEnabled( false );
                    break;
            }
        });

        wizardPanel.getTitleLabel().setText( I18n.getString("wizard.dcoffsetcalibration.dialog.title") );

        // The wizard handles its own callbacks, so the onNext, onCancel and onApply below run
        // unless setHandler replaces it later.
        setHandler(this);
    }

    /**
     * Stops an unfinished task and forgets it; the finally block puts the application back to
     * ONLINE even when there was no task or the cancel threw.
     */
    @Override
    public void onCancel(Wizard wizard) {

        final Task task = model.getTask();

        try {
            if(task == null) return;

            if(! (task.isDone() || task.isCancelled()))
                task.cancel();

            model.setTask(null);
        } finally {
            getController().getModel().getStateModel().setCurrentState( ApplicationState.ONLINE );
        }
    }

    @Override
    public void onApply(Wizard wizard) {
        // closing after a calibration commits the new calibration values, then returns to ONLINE
        getController().getModel().getStateModel().setCurrentState( ApplicationState.COMMITTING );
    }

    @Override
    public void onPrevious(Wizard wizard) {
    }

    /**
     * Runs after nextStep has already changed the step, so it reacts to the new step.
     */
    @Override
    public void onNext(Wizard wizard) {

        switch( model.getCurrentStep() ) {

            // Cancels and forgets the stored task; nothing happens when there is none.
            case CANCELLED:
                if( model.getTask() == null )
                    return;

                model.getTask().cancel();
                model.setTask(null);
                break;

            case RUNNING:
                {
                    Task task = model.getTask();
                    if(task != null && (! task.isDone() || ! task.isCancelled())) {
                        // A stored task that passes this check prompts the user. Declining leaves
                        // it running and starts nothing; accepting cancels it before a fresh one
                        // is built.
                        LOG.warning("DC calibration task is already running");

                        if(! OptionPane.ask( I18n.getString("wizard.dcoffsetcalibration.error.alreadyrunning") ))
                            return;

                        task.cancel();
                        model.setTask(null);
                    }

                    // A failed licence check shows the ERROR_TIMEBOMB page and starts no task;
                    // checkTimeBomb can also throw a LocalizedException when a board's expiration
                    // time cannot be read.
                    if( ! checkTimeBomb() ) {
                        model.setCurrentStep( DcOffsetCalibrationWizardStep.ERROR_TIMEBOMB );
                        return;
                    }

                    // done, fail and cancel each return the task, so the callbacks are chained
                    // before it is stored and queued. The success path only changes the page and
                    // leaves the application state to apply and onApply.
                    task = new DcCalibrationTask(controller)
                        .done( (tm,t) -> model.setCurrentStep( DcOffsetCalibrationWizardStep.SUCCESS ) );

                    final ApplicationState failState = ApplicationState.ONLINE;

                    // A failure is recorded as an application error event, shows ERROR_GENERIC and
                    // returns the application to ONLINE; a cancellation returns to ONLINE and
                    // shows CANCELLED.
                    task = task.fail( (tm,t) -> {
                            controller.getModel().getApplicationEventModel().addErrorEvent( t.getError() );
                            model.setCurrentStep( DcOffsetCalibrationWizardStep.ERROR_GENERIC );
                            controller.getModel().getStateModel().setCurrentState(failState);
                        }).cancel( (tm,t) -> {
                            controller.getModel().getStateModel().setCurrentState(failState);
                            model.setCurrentStep( DcOffsetCalibrationWizardStep.CANCELLED );
                        });

                    // Stored before queuing, so a later cancel or a repeated Next can find it.
                    model.setTask(task);
                    controller.getModel().getTaskManager().addTask(task);
                }
                break;
        }
    }

    /**
     * Scans active, connected boards: a valid licence sets licensed, and an unlicensed board with
     * time left records its seconds to expiration, with the last such board winning. With seconds
     * recorded, the user must confirm going on with the demo. Otherwise a missing licence logs an
     * error event and returns false, and true means the calibration may start.
     */
    private boolean checkTimeBomb() {

        // walk through the board list
        List<Board> boards = controller.getModel().getConfiguration().getBoardList();

        boolean licensed = false;
        long seconds     = -1;

        for( Board b : boards ) {

            // skip not active or not connected boards
            if( ! b.isActive() || ! b.isConnected() )
                continue;

            // a valid (licensed) DPP firmware found, do nothing
            if( b.isLicenceValid() ) {
                licensed = true;
                continue;
            }

            // maybe the demo timer hasn't expired yet
            // get the time to expiration (in seconds)
            // on exception: rethrow as a localized error
            try {
                // Reading the expiration can fail: a LocalizedException passes through unchanged,
                // and any other exception is wrapped in one naming the board id, with the original
                // as its cause.
                if( b.getTimeToExpiration() > 0 )
                    seconds = b.getTimeToExpiration();
            }
            catch(LocalizedException ex) {
                throw ex;
            }
            catch(Exception ex) {
                LocalizedException lex = new LocalizedException(
                    "Cannot read remaining expire time for board %s",
                    "task.acquisition.start.error.timebomb.read",
                    b.getId()
                );
                lex.initCause( ex );
                throw lex;
            }
        }

        if( seconds == 0 ) {

            // no licensed board found, nothing to do here
            if( ! licensed ) {
                LocalizedException lex = new LocalizedException(
                    "No board with a valid or not expired demo DPP firmware license has been found",
                    "task.acquisition.start.unlicensed"
                );
                controller.getModel().getApplicationEventModel().addErrorEvent( lex );
                return false;
            }

            // inform the user that the demo has timed out but
            // there is at least one board with a licensed firmware on
            if( ! OptionPane.confirm( I18n.getString("task.acquisition.start.timedout") ) ) return false;
        }

        // not expired yet, ask the user to go on with the demo firmware
        else if( seconds > 0 ) {
            // The seconds are printed by formatting them as a Date with only the minute and second
            // fields. For example, 150 seconds becomes 150000 ms and prints as 02:30 in a
            // whole-hour time zone.
            DateFormat fmt = new SimpleDateFormat("mm:ss");
            if( ! OptionPane.confirm( String.format(
                    I18n.getString("controller.acquisition.start.timebomb"),
                    String.format("%s", fmt.format( new Date(seconds * 1000) ))
                )) ) return false;
        }

        // no licensed board and no timebomb on
        // DPP firmware, cannot use the dc offset task
        else if( ! licensed ) {
            LocalizedException lex = new LocalizedException(
                "No board with a valid or not expired demo DPP firmware license has been found",
                "task.acquisition.start.unlicensed"
            );
            controller.getModel().getApplicationEventModel().addErrorEvent( lex );
            return false;
        }

        return true;
    }

}
