/*
 * Enumerates the fixed set of categories that parameters are grouped into.
 */
package it.caen.compass.model.parameters;

public enum ParameterCategory {
    
    HV,
    INPUT,
    VGA,
    VGA2,
    DISCRIMINATOR,
    QDC,
    TRAPEZOID,
    SPECTRA,
    REJECTIONS,
    ENERGY_CALIBRATION,
    SYNC,
    TRIGGER_VETO_COINCIDENCE,
    PARTICLE_ID,
    MISC

}
