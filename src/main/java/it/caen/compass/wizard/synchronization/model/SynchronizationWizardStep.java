package it.caen.compass.wizard.synchronization.model;

import it.caen.compass.wizard.Step;

public enum SynchronizationWizardStep implements Step
{
    DISCLAIMER_MODE,    // preliminary step
    BOARD_ORDER,        // order boards
    START_MODE;         // select start mode
}
