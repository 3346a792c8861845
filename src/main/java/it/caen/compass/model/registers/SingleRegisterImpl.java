/*
 * A register fixed at one address whatever index is asked for, holding a set of functionalities
 * without the overlap check or locking of IndividualRegisterImpl.
 */
package it.caen.compass.model.registers;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SingleRegisterImpl implements Register {

    private final RegisterType type;
    private final int address;
    private final Set<Functionality> functionalities;
    private int currentMask = 0;

    public SingleRegisterImpl(RegisterType type, int address) {
        this.type = type;
        this.address = address;
        this.functionalities = new HashSet<>();
    }

    @Override
    public RegisterType getType() {
        return type;
    }

    @Override
    public int getAddress(int index) {
        // The index is ignored, so every index maps to the same address.
        return address;
    }

    @Override
    public Set<Functionality> getFunctionalities() {
        return Collections.unmodifiableSet(functionalities);
    }

    @Override
    public void add(Functionality functionality) {
        // Overlapping masks are accepted, and adding the same object again leaves the set
        // unchanged.
        functionalities.add(functionality);
    }

    @Override
    public void remove(Functionality functionality) {
        functionalities.remove(functionality);
    }

}
