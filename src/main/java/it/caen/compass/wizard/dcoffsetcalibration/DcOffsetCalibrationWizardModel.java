/*
 * Holds the wizard's current step, which starts at WELCOME, and the calibration task being run.
 * Every time the task reference is set, a task property change fires so listeners can follow it.
 */
package it.caen.compass.wizard.dcoffsetcalibration;

import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.CompassModel;
import it.caen.compass.wizard.WizardModel;

public class DcOffsetCalibrationWizardModel extends WizardModel<DcOffsetCalibrationWizardStep> {

    public static final String PROP_TASK = "task";

    private Task task = null;

    public DcOffsetCalibrationWizardModel( CompassModel cm ) {
        super( DcOffsetCalibrationWizardStep.WELCOME , cm);
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        final Object old = getTask();
        this.task = task;
        firePropertyChange( PROP_TASK, old, task );
    }

}
