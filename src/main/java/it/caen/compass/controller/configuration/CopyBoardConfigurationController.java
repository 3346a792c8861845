/*
 * Copies parameter values from one board onto another, with both boards picked by the user. run
 * switches the application to UPDATE_CONFIGURATION and asks first for the destination, then for
 * the source from the remaining boards. It queues the copy as a task. If either choice yields no
 * board, it returns the state to ONLINE without queuing anything. Once the queued task finishes,
 * whether it succeeded or failed, the state becomes COMMITTING, and a failure is added as an error
 * event. copy walks the source parameters and mirrors each supported one onto the destination
 * board and its channels and groups at the same index.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.controller.SelectBoardController;
import it.caen.compass.controller.strategies.UpdateConfigurationStateStrategy;
import it.caen.compass.controller.utils.task.TaskFactory;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.Group;
import it.caen.compass.model.I18n;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.parameters.Parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CopyBoardConfigurationController implements Runnable {

    /**
     * Supplies the state model, the board list, the task manager and the error event model used
     * throughout run.
     */
    private final CompassModel model;

    public CopyBoardConfigurationController(CompassModel model) {
        this.model = model;
    }

    public CompassModel getModel() {
        return model;
    }

    @Override
    public void run() {
        try {
            getModel().getStateModel().setCurrentState(ApplicationState.UPDATE_CONFIGURATION);
            // The list is copied so that removing the destination below does not alter the
            // configuration's own board list.
            List<Board> boards = new ArrayList<>(getModel().getConfiguration().getBoardList());
            SelectBoardController select;
            Board tmp;
            {
                select = new SelectBoardController(boards);
                select.setMessage(I18n.getString(
                        "controller.copyboardconfiguration.select.destination.message",
                        "Please select the board you want to import configuration into:"));
                select.setTitle(I18n.getString(
                        "controller.copyboardconfiguration.select.destination.title",
                        "Select destination board"
                ));
                try {
                    // An exception from the selection dialog is logged and treated the same as
                    // picking no board.
                    tmp = select.call();
                } catch (Exception ex) {
                    Logger.getLogger(UpdateConfigurationStateStrategy.class.getName()).log(Level.SEVERE, null, ex);
                    tmp = null;
                }
                // A null result means no board was chosen, so the state goes back to ONLINE and
                // nothing is queued.
                if (tmp == null) {
                    getModel().getStateModel().setCurrentState(ApplicationState.ONLINE);
                    return;
                }
            }
            Board destination = tmp;
            // Removing the destination means the source cannot be the same board; with boards A, B
            // and C and destination B, the source is picked from A and C.
            boards.remove(destination);
            Board source;
            {
                select = new SelectBoardController(boards);
                select.setMessage(I18n.getString(
                        "controller.copyboardconfiguration.select.source.message",
                        "Please select the board you want to import configuration from:"));
                select.setTitle(I18n.getString(
                        "controller.copyboardconfiguration.select.source.title",
                        "Select source board"
                ));
                try {
                    tmp = select.call();
                } catch (Exception ex) {
                    Logger.getLogger(UpdateConfigurationStateStrategy.class.getName()).log(Level.SEVERE, null, ex);
                    tmp = null;
                }
                if (tmp == null) {
                    getModel().getStateModel().setCurrentState(ApplicationState.ONLINE);
                    return;
                }
            }
            // tmp is reassigned and cannot be captured by the lambda, so the chosen boards are
            // moved into source and destination, each assigned once.
            source = tmp;
            this.getModel().getTaskManager().addTask(
                    TaskFactory.createTask("copy board configuration", () -> {
                        copy(source, destination);
                    })
                            .fail((tm, t) -> {
                                this.getModel().getApplicationEventModel().addErrorEvent(t.getError());
                            })
                            .always((tm, t) -> {
                                // It runs after both success and failure, so the state leaves
                                // UPDATE_CONFIGURATION in either case.
                                this.getModel().getStateModel().setCurrentState(ApplicationState.COMMITTING);
                            })
            );
        } catch (LocalizedException ex) {
            // A LocalizedException is reported unchanged, while any other exception is wrapped
            // below with a generic message and kept as the cause.
            getModel().getApplicationEventModel().addErrorEvent(ex);
        } catch (Exception ex) {
            getModel().getApplicationEventModel().addErrorEvent(
                    new LocalizedException("A generic exception has occurred", "generic.error", ex)
            );
        }
    }

    /**
     * For each source parameter that the destination supports, this sets the board-level value and
     * then aligns channels and groups pairwise by index. An unsupported id is skipped entirely,
     * including its channels and groups.
     */
    private void copy(Board source, Board destination) {
        List<Parameter> parameters = source.getParameters();
        for (Parameter parameter : parameters) {
            String id = parameter.getId();
            if (!destination.isSupported(id)) {
                continue;
            }
            destination.setValue(id, parameter.getValue());
            // Only indexes present on both boards are visited; with 8 source channels and 4
            // destination channels, only channels 0 to 3 change and the rest are untouched.
            for (int i = 0; i < source.getChannelCount() && i < destination.getChannelCount(); i++) {
                Channel from = source.getChannel(i);
                Channel to = destination.getChannel(i);

                // After this chain, the destination channel has the parameter exactly when the
                // source channel does, and with the same value.
                if (from.hasParameter(id) && to.hasParameter(id)) {
                    to.setValue(id, from.getValue(id));
                } else if (from.hasParameter(id)) {
                    // The parameter is added before its value is set, because the source channel
                    // has it and the destination channel does not.
                    to.addParameter(id);
                    to.setValue(id, from.getValue(id));
                } else if (to.hasParameter(id)) {
                    to.removeParameter(id);
                }

            }
            // Groups follow the same three cases as channels, up to the smaller of the two group
            // counts.
            for (int i = 0; i < source.getGroupCount() && i < destination.getGroupCount(); i++) {
                Group from = source.getGroup(i);
                Group to = destination.getGroup(i);

                if (from.hasParameter(id) && to.hasParameter(id)) {
                    to.setValue(id, from.getValue(id));
                } else if (from.hasParameter(id)) {
                    to.addParameter(id);
                    to.setValue(id, from.getValue(id));
                } else if (to.hasParameter(id)) {
                    to.removeParameter(id);
                }
            }
        }
    }
}
