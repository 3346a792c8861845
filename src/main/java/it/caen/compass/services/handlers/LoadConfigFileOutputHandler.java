/*
 * Handles a request to load a configuration file by queuing a load task for the path given in the
 * second token.
 */
package it.caen.compass.services.handlers;

import it.caen.compass.CompassApp;
import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.configuration.ConfigFileLoadTask;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.ApplicationState;

public class LoadConfigFileOutputHandler extends AbstractProcessOutputHandler {

    public LoadConfigFileOutputHandler() {
        super(2);
    }

    @Override
    public void parse(String... tokens) {
        super.parse(tokens);
        CompassController controller = CompassApp.getInstance().getController();

        //Create a task for loading the config file
        Task configFileLoadTask = new ConfigFileLoadTask(controller, tokens[1])
                .done((tm, t)-> {
                    controller.getModel().getStateModel().setCurrentState(ApplicationState.COMMITTING);
                })
                .fail((tm, t)-> {
                    controller.getModel().getPlotter().sendLoadConfigFileAbort();
                });
        controller.getModel().getTaskManager().addTask(configFileLoadTask);
    }
}
