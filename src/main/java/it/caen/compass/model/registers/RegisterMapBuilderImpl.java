/*
 * Accumulates registers in one RegisterMap, each entered with value 0, and build hands out a
 * clone. Address-based adds read the current settings, so a setter affects only the registers
 * added after it.
 */
package it.caen.compass.model.registers;

public class RegisterMapBuilderImpl implements RegisterMapBuilder {

    private int factor = 1;
    private int mask = 0xFFFFFFFF;
    private int offset = 0;
    private boolean individual = false;
    private RegisterMap map = new RegisterMapImpl();

    @Override
    public RegisterMapBuilder setFactor(int factor) {
        this.factor = factor;
        return this;
    }

    @Override
    public RegisterMapBuilder setMask(int mask) {
        this.mask = mask;
        return this;
    }

    @Override
    public RegisterMapBuilder setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    @Override
    public RegisterMapBuilder setIndividual(boolean individual) {
        this.individual = individual;
        return this;
    }

    @Override
    public RegisterMapBuilder add(Register register) {
        map.put(register, 0);
        return this;
    }

    @Override
    public RegisterMapBuilder add(RegisterType type, int address) {
        // When individual is true, the factor, mask and offset are used; otherwise they are
        // ignored and the address is fixed.
        if (individual)
            add(new IndividualRegisterImpl(type, address, factor, mask, offset));
        else
            add(new SingleRegisterImpl(type, address));
        return this;
    }

    @Override
    public RegisterMap build() {
        // Can be called repeatedly; each call clones the builder's current map.
        return map.clone();
    }

}
