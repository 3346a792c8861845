/*
 * Stores one value per register in a hash map; clone copies the entries into a new, independent
 * map.
 */
package it.caen.compass.model.registers;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain {@link RegisterMap}: register to value.
 */
public class RegisterMapImpl extends HashMap<Register, Integer> implements RegisterMap {

    public RegisterMapImpl() {
    }

    public RegisterMapImpl(Map<Register, Integer> map) {
        super(map);
    }

    @Override
    public RegisterMap clone() {
        // Copies the entries, not the Register keys or Integer values themselves.
        return new RegisterMapImpl(this);
    }

}
