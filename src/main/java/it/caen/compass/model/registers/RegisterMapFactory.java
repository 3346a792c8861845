/*
 * Picks a RegisterMap implementation by board family; paired families share a map class, and
 * unlisted families get an empty map.
 */
package it.caen.compass.model.registers;

import it.caen.spectroscopy.BoardFamily;
import it.caen.spectroscopy.SoftwareVersion;

import java.util.Collections;

public class RegisterMapFactory {

    public RegisterMap createRegisterMap(BoardFamily family, SoftwareVersion firmware) {
        // A null family throws NullPointerException from the enum switch.
        switch (family) {
            case XX781:
            case XX724:
                return new Xx781RegisterMap();
            case XX720:
                return new Xx720RegisterMap();
            case XX730:
            case XX725:
                return new Xx730RegisterMap();
            case XX751:
                return new Xx751RegisterMap();
            default:
                return createEmptyRegisterMap();
        }
    }

    public RegisterMap createEmptyRegisterMap() {
        return new RegisterMapImpl(Collections.EMPTY_MAP);
    }

}
