/*
 * Fluent contract for filling a RegisterMap: the settings choose how later registers are built
 * from an address, and build returns the finished map.
 */
package it.caen.compass.model.registers;

public interface RegisterMapBuilder {

    RegisterMapBuilder setFactor(int factor);

    RegisterMapBuilder setMask(int mask);

    RegisterMapBuilder setOffset(int offset);

    RegisterMapBuilder setIndividual(boolean individual);

    RegisterMapBuilder add(Register register);

    RegisterMapBuilder add(RegisterType type, int address);

    RegisterMap build();

}
