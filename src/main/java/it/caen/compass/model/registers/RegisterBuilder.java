/*
 * Fluent builder contract in which each setter and the add, remove and clear calls return the
 * builder, and create turns the collected settings into a Register.
 */
package it.caen.compass.model.registers;

import java.util.Collection;

public interface RegisterBuilder {

    RegisterBuilder setType(RegisterType type);

    RegisterBuilder setAddress(int address);

    RegisterBuilder setIndex(int index);

    RegisterBuilder setMask(int mask);

    RegisterBuilder clear();

    RegisterBuilder add(Functionality functionality);

    RegisterBuilder remove(Functionality functionality);

    RegisterBuilder addAll(Collection<? extends Functionality> collection);

    Register create();

}
