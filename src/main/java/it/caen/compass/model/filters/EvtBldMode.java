package it.caen.compass.model.filters;

/**
 * Event building mode of the virtual channels; the name is sent to the plotter.
 */
public enum EvtBldMode {
    NONE,
    ADDBACK
}
