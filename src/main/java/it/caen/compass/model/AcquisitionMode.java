/*
 * Enumerates the two acquisition modes, each resolving its description by passing its own key to
 * I18n.getString.
 */
package it.caen.compass.model;

public enum AcquisitionMode {

    LIST("parameters.acquisition.mode.list"),
    WAVES("parameters.acquisition.mode.waves");

    private final String key;

    AcquisitionMode(String key) {
        this.key = key;
    }

    public String getDescription() {
        return I18n.getString(key);
    }
}
