/*
 * A register whose address depends on an index, which is scaled, shifted, masked and added to a
 * base address. Attached functionalities must cover disjoint bits, and add and remove keep the set
 * and a running union of their masks in step under the instance lock.
 */
package it.caen.compass.model.registers;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class IndividualRegisterImpl implements Register {

    private final RegisterType type;
    private final int address;
    private final int factor;
    private final int mask;
    private final int offset;
    private final Set<Functionality> functionalities;
    /**
     * Running OR of the masks of the functionalities added so far; add checks new masks against
     * it.
     */
    private int currentMask = 0;

    public IndividualRegisterImpl(RegisterType type, int baseAddress, int factor, int mask, int offset) {
        this.address = baseAddress;
        this.factor = factor;
        this.mask = mask;
        this.offset = offset;
        this.type = type;
        this.functionalities = new HashSet<>();
    }

    public IndividualRegisterImpl(RegisterType type, int baseAddress, int mask, int offset) {
        this(type, baseAddress, 1, mask, offset);
    }

    public IndividualRegisterImpl(RegisterType type, int baseAddress, int factor) {
        this(type, baseAddress, factor, -1, 0);
    }

    public IndividualRegisterImpl(RegisterType type, int baseAddress) {
        this(type, baseAddress, 1);
    }

    @Override
    public RegisterType getType() {
        return this.type;
    }

    @Override
    public int getAddress(int index) {
        // Multiplication binds before the shift. For example, base 0x1000, factor 0x10, offset 0,
        // mask -1 and index 3 give (3*0x10)<<0 & -1 = 0x30, so the address is 0x1030.
        return address + ((index * factor << offset) & mask);
    }

    @Override
    public Set<Functionality> getFunctionalities() {
        return Collections.unmodifiableSet(functionalities);
    }

    @Override
    public synchronized void add(Functionality functionality) {
        // Any shared bit throws, including adding again a functionality that is already present.
        if ((currentMask & functionality.getMask()) != 0)
            throw new IllegalArgumentException();
        functionalities.add(functionality);
        currentMask |= functionality.getMask();
    }

    @Override
    public synchronized void remove(Functionality functionality) {
        functionalities.remove(functionality);
        currentMask &= ~functionality.getMask();
    }

}
