/*
 * Queues a disconnect task when DISCONNECTING is entered; the fail callback records the task's
 * error, and the always callback picks the next state from the project data source. With no data
 * source, the board connection flags and the previous state decide between reopening and closing
 * the project. Each offline source returns to the state of the same name, and ONLINE either
 * reconnects or loads online data, depending on the previous state.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.DisconnectTask;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.State;

import java.util.EnumSet;

public class DisconnectingStateStrategy extends AbstractStateStrategy {

    public DisconnectingStateStrategy(CompassController controller) {
        super(controller, EnumSet.of(ApplicationState.DISCONNECTING));
    }

    @Override
    protected void onEnter(State current) {
        this.getController().getModel().getTaskManager().addTask(new DisconnectTask(this.getController().getModel())
                .fail((tm, t) -> {
                    this.getController().getModel().getApplicationEventModel().addErrorEvent(t.getError());
                }).always((tm, t) -> {
                    switch (this.getController().getModel().getProjectDataSource()) {
                        case UNDEFINED:
                            // With no data source, the project stays open only when no board
                            // reports being connected and the previous state was not
                            // OFFLINE_BUFFERS. For example, two boards with one still connected
                            // lead to PROJECT_CLOSING, and so does coming from OFFLINE_BUFFERS
                            // with every board disconnected.
                            boolean atLeastOneBoardConnected = false;
                            for (Board b : this.getController().getModel().getConfiguration().getBoardList()) {
                                if (b.isConnected()) {
                                    atLeastOneBoardConnected = true;
                                    // The scan stops at the first connected board, since one is
                                    // enough to decide.
                                    break;
                                }
                            }
                            if (!atLeastOneBoardConnected && this.getPreviousState() != ApplicationState.OFFLINE_BUFFERS) {
                                setCurrentState(ApplicationState.PROJECT_OPEN);
                            } else {
                                setCurrentState(ApplicationState.PROJECT_CLOSING);
                            }
                            break;
                        case ONLINE:
                            // An ONLINE source reached from OFFLINE_BUFFERS goes to
                            // ONLINE_LOADING; from any other previous state the system is
                            // connected again through CONNECTING.
                            if (this.getPreviousState() == ApplicationState.OFFLINE_BUFFERS) {
                                this.setCurrentState(ApplicationState.ONLINE_LOADING);
                            } else {
                                setCurrentState(ApplicationState.CONNECTING);
                            }
                            break;
                        // The three offline sources each go back to the matching offline state,
                        // where that strategy reattaches its listeners.
                        case OFFLINE_BUFFERS:
                            setCurrentState(ApplicationState.OFFLINE_BUFFERS);
                            break;
                        case OFFLINE_LIST:
                            setCurrentState(ApplicationState.OFFLINE_LIST);
                            break;
                        case OFFLINE_SPECTRA:
                            setCurrentState(ApplicationState.OFFLINE_SPECTRA);
                            break;
                    }
                })
        );
    }

    @Override
    protected void onExit(State current) {
    }

}
