/*
 * A map from registers to integer values that can return its own copy.
 */
package it.caen.compass.model.registers;

import java.util.Map;

public interface RegisterMap extends Map<Register, Integer> {

    RegisterMap clone();

}
