/*
 * Collects register settings and a set of functionalities, then create builds an
 * IndividualRegisterImpl and adds each functionality to it in turn. The builder keeps its state
 * after create, so it can be adjusted and reused for another register.
 */
package it.caen.compass.model.registers;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class RegisterBuilderImpl implements RegisterBuilder {

    private RegisterType type;
    /**
     * No setter changes factor, so created registers use 1.
     */
    private int factor = 1;
    private int address;
    private int index;
    /**
     * All bits are set, so the masked value passes through unchanged.
     */
    private int mask = 0xFFFFFFFF;
    private final Set<Functionality> functionalities = new HashSet<>();

    @Override
    public RegisterBuilder setType(RegisterType type) {
        this.type = type;
        return this;
    }

    @Override
    public RegisterBuilder setAddress(int address) {
        this.address = address;
        return this;
    }

    @Override
    public RegisterBuilder setIndex(int index) {
        this.index = index;
        return this;
    }

    @Override
    public RegisterBuilder setMask(int mask) {
        this.mask = mask;
        return this;
    }

    @Override
    public RegisterBuilder clear() {
        functionalities.clear();
        return this;
    }

    @Override
    public RegisterBuilder add(Functionality functionality) {
        functionalities.add(functionality);
        return this;
    }

    @Override
    public RegisterBuilder remove(Functionality functionality) {
        functionalities.remove(functionality);
        return this;
    }

    @Override
    public RegisterBuilder addAll(Collection<? extends Functionality> collection) {
        functionalities.addAll(collection);
        return this;
    }

    @Override
    public Register create() {
        // The builder's index goes in the constructor's offset position, and type is null unless
        // setType was called.
        final Register register = new IndividualRegisterImpl(type, address, factor, mask, index);
        for (Functionality f : functionalities) {
            // Throws IllegalArgumentException if two collected functionalities share mask bits.
            register.add(f);
        }
        return register;
    }

}
