package it.caen.compass.model.filters;

/**
 * Time correlation mode of the software coincidence filter; the name is sent to the plotter.
 */
public enum CoincidenceMode {
    SINGLES,
    ONE2ALL,
    ONEVETOALL,
    COUPLES,
    ONEBRDVETO
}
