/*
 * Names the wizard's pages: WELCOME, RUNNING, then the SUCCESS, error or CANCELLED outcomes.
 */
package it.caen.compass.wizard.dcoffsetcalibration;

import it.caen.compass.wizard.Step;

public enum DcOffsetCalibrationWizardStep implements Step {
    WELCOME,
    RUNNING,
    SUCCESS,
    ERROR_GENERIC,
    ERROR_TIMEBOMB,
    CANCELLED
}
