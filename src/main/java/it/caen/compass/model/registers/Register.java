/*
 * Common contract for registers: a type, an address for each index, and a mutable set of bit-field
 * functionalities.
 */
package it.caen.compass.model.registers;

import java.util.Set;

public interface Register {

    RegisterType getType();

    int getAddress(int index);

    Set<Functionality> getFunctionalities();

    void add(Functionality functionality);

    void remove(Functionality functionality);

}
