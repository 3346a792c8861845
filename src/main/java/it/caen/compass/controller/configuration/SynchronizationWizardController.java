/*
 * Runs the start/stop synchronization wizard and writes the resulting clock and start/propagation
 * parameters onto the boards of a daisy chain. run() opens the wizard with this object as its
 * handler. When the user leaves the START_MODE step, onNext sets the clock routing along the
 * ordered boards and commits at once. onApply switches the application to UPDATE_CONFIGURATION and
 * queues a background task. After a five-second pause, that task sets each board's start mode and
 * output signal from its position in the chain, the chosen StartMode, and whether it and its
 * neighbours satisfy isDig1. When the task ends, successful or not, the state becomes COMMITTING.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.utils.task.TaskFactory;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.services.server.ServerModel;
import it.caen.compass.wizard.WizardHandler;
import it.caen.compass.wizard.synchronization.SynchronizationWizard;
import it.caen.compass.wizard.synchronization.model.StartMode;
import it.caen.compass.wizard.synchronization.model.SynchronizationWizardStep;

import java.util.List;

/**
 * Controller class for wizard to set start/stop synchronization modes.
 */

public class SynchronizationWizardController implements Runnable, WizardHandler<SynchronizationWizard> {
    
    /**
     * Gives access to the model's state model, task manager and event model, and is passed on to
     * the wizard and the commit controller.
     */
    private final CompassController controller;
    
    public SynchronizationWizardController(CompassController controller) {
        this.controller=controller;
    }
    
    @Override
    public void run() {
        // A new wizard is built on each run, so no step state carries over between runs.
        SynchronizationWizard wizard=new SynchronizationWizard(this.controller);
        wizard.setHandler(this);
        wizard.run();
    }

    /**
     * True when the board exposes SRV_PARAM_SW_TRG_AT_START, checked by a non-null lookup. Every
     * board for which this is false takes the other branches in onApply and onNext.
     */
    private static Boolean isDig1(Board board) {
        return board.getParameter("SRV_PARAM_SW_TRG_AT_START")!=null;
    }

    /**
     * Checked only for boards where isDig1 holds. It decides whether SRV_PARAM_DT_EXT_CLOCK is
     * switched on in onNext.
     */
    private static Boolean isDig1Desktop(Board board) {
        return board.getParameter("SRV_PARAM_DT_EXT_CLOCK")!=null;
    }

    /**
     * Configures a board that is not first in the chain. An isDig1 board starts on S_IN and,
     * unless last, forwards through TRGOUT SYNCIN. Any other board starts on S_IN after an isDig1
     * neighbour, otherwise on ENC_CLKIN. Unless it is last, it drives the next board through GPO
     * RUN when that board is isDig1. Otherwise it drives it through SYNCOUT, using RUN after an
     * isDig1 neighbour and SYNCIN if not. The last board never receives an output setting.
     */
    private void SetSlave(Board board, Boolean isDig1, Boolean isNextDig1, Boolean isPreviousDig1, Boolean isLast) {
        if (isDig1) {
            board.setValue("SRV_PARAM_START_MODE", getSInStartMode());
            if (!isLast) {
                board.setValue("SRV_PARAM_TRGOUT_MODE", getSyncinTriggerOutMode());
            }
        } else {
            if (isPreviousDig1) {
                board.setValue("SRV_PARAM_START_MODE", getSInStartMode());
                if (!isLast) {
                    if (isNextDig1) {
                        board.setValue("SRV_PARAM_GPO_SELECTION", getRunGpoMode());
                    } else {
                        board.setValue("SRV_PARAM_SYNCOUT_MODE", getRunSyncoutMode());
                    }
                }
            } else {
                board.setValue("SRV_PARAM_START_MODE", getClkEncStartMode());
                if (!isLast) {
                    if (isNextDig1) {
                        board.setValue("SRV_PARAM_GPO_SELECTION", getRunGpoMode());
                    } else {
                        board.setValue("SRV_PARAM_SYNCOUT_MODE", getSyncinSyncoutMode());
                    }
                }
            }
        }
    }

    /**
     * Output of a master for which isDig1 is false: GPO selection when the next board is isDig1,
     * otherwise SYNCOUT RUN. Callers invoke it only when the master is not also the last board.
     */
    private void SetDig2MasterOut(Board board, Boolean isNextDig1) {
        if (isNextDig1) {
            board.setValue("SRV_PARAM_GPO_SELECTION", getRunGpoMode());
        } else {
            board.setValue("SRV_PARAM_SYNCOUT_MODE", getRunSyncoutMode());
        }
    }

    @Override
    public void onApply(SynchronizationWizard wizard) {
        this.controller.getModel().getStateModel().
            setCurrentState(ApplicationState.UPDATE_CONFIGURATION);
        this.controller.getModel().getTaskManager()
            .addTask(TaskFactory.createTask("synchronization wizard apply task", () -> {
                try {
                    // The task waits five seconds before reading the wizard's choices and writing
                    // any board value.
                    Thread.sleep(5000);
                    StartMode startMode = wizard.getStartMode();
                    List<Board> ordered = wizard.getOrdered();
                    // Flags depend only on list position. For example, ordered boards A (isDig1),
                    // B and C with CLKENCODED_SOFTWARE: A gets FIRST_TRG, software trigger at
                    // start and TRGOUT RUN. B, after an isDig1 board with a non-isDig1 next, gets
                    // S_IN and SYNCOUT RUN. C, last after B, gets ENC_CLKIN and no output.
                    for (int i = 0; i < ordered.size(); i++) {
                        Board board = ordered.get(i);
                        Boolean isDig1 = isDig1(board);
                        Boolean isMaster = i == 0;
                        Boolean isLast = i == ordered.size() - 1;
                        // The short-circuit keeps index i-1 from being read for the master and i+1
                        // from being read for the last board.
                        Boolean isPreviousDig1 = (!isMaster) && (isDig1(ordered.get(i - 1)));
                        Boolean isNextDig1 = (!isLast) && (isDig1(ordered.get(i + 1)));
                        // Every isDig1 board first has the software trigger at start cleared. Only
                        // the master in the software modes below sets it back, so a true value
                        // left from an earlier setup does not survive.
                        if (isDig1) {
                            board.setValue("SRV_PARAM_SW_TRG_AT_START", Boolean.FALSE);
                        }
                        switch (startMode) {
                            // Pulse modes give every board FIRST_TRG. Every board but the last
                            // forwards the external trigger, regardless of isDig1.
                            case GPO_TRGIN_EXTERN_PULSE:
                            case TRGOUT_TRGIN_EXTERN_PULSE:
                                board.setValue("SRV_PARAM_START_MODE", getFirstTriggerStartMode());
                                if (!isLast) {
                                    board.setValue("SRV_PARAM_TRGOUT_MODE", getExtTriggerTriggerOutMode());
                                }
                                break;
                            // In software modes only the master gets the software trigger at start
                            // and forwards it as SW_TRG. Later boards forward the external trigger
                            // they receive.
                            case GPO_TRGIN_SOFTWARE:
                            case TRGOUT_TRGIN_SOFTWARE:
                                board.setValue("SRV_PARAM_START_MODE", getFirstTriggerStartMode());
                                if (isMaster) {
                                    board.setValue("SRV_PARAM_SW_TRG_AT_START", Boolean.TRUE);
                                }
                                if (!isLast) {
                                    if (isMaster) {
                                        board.setValue("SRV_PARAM_TRGOUT_MODE", getSwTriggerTriggerOutMode());
                                    } else {
                                        board.setValue("SRV_PARAM_TRGOUT_MODE", getExtTriggerTriggerOutMode());
                                    }
                                }
                                break;
                            // In mixed software modes an isDig1 master starts on its first trigger
                            // with the software trigger at start. Any other master starts on SW.
                            // Non-master boards are handled by SetSlave.
                            case CLKENCODED_SOFTWARE:
                            case VME_MIXED_SOFTWARE:
                            case DT_NIM_MIXED_SOFTWARE:
                                if (isMaster) {
                                    if (isDig1) {
                                        board.setValue("SRV_PARAM_START_MODE", getFirstTriggerStartMode());
                                        board.setValue("SRV_PARAM_SW_TRG_AT_START", Boolean.TRUE);
                                        if (!isLast) {
                                            board.setValue("SRV_PARAM_TRGOUT_MODE", getRunTriggerOutMode());
                                        }
                                    } else {
                                        board.setValue("SRV_PARAM_START_MODE", getSwStartMode());
                                        if (!isLast) {
                                            SetDig2MasterOut(board, isNextDig1);
                                        }
                                    }
                                } else {
                                    SetSlave(board, isDig1, isNextDig1, isPreviousDig1, isLast);
                                }
                                break;
                            // Same as the software case, except that no software trigger is armed
                            // and a master for which isDig1 is false starts on the S_IN edge.
                            case CLKENCODED_EXTERN_PULSE:
                            case VME_MIXED_EXTERN_PULSE:
                            case DT_NIM_MIXED_EXTERN_PULSE:
                                if (isMaster) {
                                    if (isDig1) {
                                        board.setValue("SRV_PARAM_START_MODE", getFirstTriggerStartMode());
                                        if (!isLast) {
                                            board.setValue("SRV_PARAM_TRGOUT_MODE", getRunTriggerOutMode());
                                        }
                                    } else {
                                        board.setValue("SRV_PARAM_START_MODE", getSInEdgeStartMode());
                                        if (!isLast) {
                                            SetDig2MasterOut(board, isNextDig1);
                                        }
                                    }
                                } else {
                                    SetSlave(board, isDig1, isNextDig1, isPreviousDig1, isLast);
                                }
                                break;
                            // In level modes the master starts on S_IN either way. Only its output
                            // setting depends on isDig1.
                            case GPO_GPI_EXTERN_LEVEL:
                            case TRGOUT_SIN_EXTERN_LEVEL:
                            case CLKENCODED_EXTERN_LEVEL:
                            case VME_MIXED_EXTERN_LEVEL:
                            case DT_NIM_MIXED_EXTERN_LEVEL:
                                if (isMaster) {
                                    if (isDig1) {
                                        board.setValue("SRV_PARAM_START_MODE", getSInStartMode());
                                        if (!isLast) {
                                            board.setValue("SRV_PARAM_TRGOUT_MODE", getSyncinTriggerOutMode());
                                        }
                                    } else {
                                        board.setValue("SRV_PARAM_START_MODE", getSInStartMode());
                                        if (!isLast) {
                                            SetDig2MasterOut(board, isNextDig1);
                                        }
                                    }
                                } else {
                                    SetSlave(board, isDig1, isNextDig1, isPreviousDig1, isLast);
                                }
                                break;
                            // Any other StartMode leaves the boards unchanged apart from the reset
                            // above. A null start mode makes the switch throw a
                            // NullPointerException, which the catch below wraps.
                            default:
                                break;
                        }
                    }

                } catch (Exception ex) {
                    // The wrapped error marks the task failed, and the task's fail handler reports
                    // it as an application error event.
                    throw new LocalizedException("Error applying changes", "wizard.synchronization.error.apply", ex);
                }
            })
            //report the error if the task fails
            .fail((tm,t)->this.controller.getModel().getApplicationEventModel().addErrorEvent(t.getError()))
            //when the task is done
            .always((tm,t)-> this.controller.getModel().getStateModel().
                        setCurrentState(ApplicationState.COMMITTING)));
    }

    /**
     * Going back needs no undo, since values are only written on Next and Apply.
     */
    @Override
    public void onPrevious(SynchronizationWizard wizard) {
        //nothing to do
    }

    /**
     * Only leaving the START_MODE step does work. The master takes the internal clock when isDig1
     * is false, and later such boards take the front-panel clock. Desktop isDig1 boards get the
     * external clock enabled.
     */
    @Override
    public void onNext(SynchronizationWizard wizard) {
        SynchronizationWizardStep currstep=(SynchronizationWizardStep)wizard.getWizardModel().getCurrentStep();
        switch(currstep) {              
            case START_MODE:  {
                List<Board> ordered = wizard.getOrdered();
                for (int i = 0; i < ordered.size(); i++) {
                    Board board = ordered.get(i);
                    Boolean isDig1 = isDig1(board);
                    Boolean isMaster = i == 0;
                    Boolean isLast = i == ordered.size() - 1;
                    if (isDig1) {
                        Boolean isDig1Desktop = isDig1Desktop(board);
                        if (isDig1Desktop) {
                            board.setValue("SRV_PARAM_DT_EXT_CLOCK", Boolean.TRUE);
                        }
                    } else {
                        if (isMaster) {
                            board.setValue("SRV_PARAM_CLOCK_SOURCE", getInternalClockSource());
                        } else {
                            board.setValue("SRV_PARAM_CLOCK_SOURCE", getFrontpanelClockSource());
                        }
                        // The clock output is enabled on every board but the last. For three
                        // boards for which isDig1 is false, this gives true, true, false.
                        board.setValue("SRV_PARAM_OUT_CLOCK_ENABLE", !isLast);
                    }
                }
                
                try {
                    // The commit runs at once on the calling thread, unlike onApply's queued task.
                    // A failure reaches the wizard caller as a LocalizedException.
                    new CommitConfigurationController(controller).call();
                } catch (Exception ex) {
                    throw new LocalizedException("A generic error has occurred while committing configuration", "controller.commit.error", ex);
                }
                
              } break;
            default: {
                //nothing to do
            } break;
        }
    }
    
    /**
     * These getters return enum constant names as strings, and those strings are the values passed
     * to Board.setValue.
     */
    private Object getSInStartMode() {
        return ServerModel.START_MODES.START_MODE_S_IN.name();
    }

    private Object getFirstTriggerStartMode() {
        return ServerModel.START_MODES.START_MODE_FIRST_TRG.name();
    }

    private Object getSwStartMode() {
        return ServerModel.START_MODES.START_MODE_SW.name();
    }

    private Object getSInEdgeStartMode() {
        return ServerModel.START_MODES.START_MODE_S_IN_EDGE.name();
    }

    private Object getClkEncStartMode() {
        return ServerModel.START_MODES.START_MODE_ENC_CLKIN.name();
    }

    private Object getSyncinTriggerOutMode() {
        return ServerModel.TRGOUT_MODES.TRGOUT_MODE_SYNCIN.name();
    }

    private Object getSwTriggerTriggerOutMode() {
        return ServerModel.TRGOUT_MODES.TRGOUT_MODE_SW_TRG.name();
    }

    private Object getExtTriggerTriggerOutMode() {
        return ServerModel.TRGOUT_MODES.TRGOUT_MODE_EXT_TRG.name();
    }

    private Object getRunTriggerOutMode() {
        return ServerModel.TRGOUT_MODES.TRGOUT_MODE_RUN.name();

    }
    private Object getInternalClockSource() {
        return ServerModel.CLOCK_SOURCES.CLK_SRC_INTERNAL.name();
    }

    private Object getFrontpanelClockSource() {
        return ServerModel.CLOCK_SOURCES.CLK_SRC_FRONTPANEL.name();
    }

    private Object getRunSyncoutMode() {
        return ServerModel.SYNCOUT_MODES.SYNCOUT_MODE_RUN.name();
    }

    private Object getSyncinSyncoutMode() {
        return ServerModel.SYNCOUT_MODES.SYNCOUT_MODE_SYNCIN.name();
    }

    private Object getRunGpoMode() {
        return ServerModel.GPO_MODES.OUT_PROPAGATION_RUN.name();
    }
}
