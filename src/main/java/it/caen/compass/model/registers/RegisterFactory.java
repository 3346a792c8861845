/*
 * Singleton factory that creates one register, or an array of registers with consecutive loop
 * positions, each an IndividualRegisterImpl; getInstance returns the one shared instance.
 */
package it.caen.compass.model.registers;

public class RegisterFactory {

    public Register create(RegisterType type, int baseAddress) {
        return new IndividualRegisterImpl(type, baseAddress);
    }

    public Register[] create(RegisterType type, int baseAddress, int size) {
        IndividualRegisterImpl[] arr = new IndividualRegisterImpl[size];
        for (int i = 0; i < arr.length; i++) {
            // Position i fills the factor argument; size 0 gives an empty array, and a negative
            // size throws NegativeArraySizeException.
            arr[i] = new IndividualRegisterImpl(type, baseAddress, i);
        }
        return arr;
    }

    public Register[] create(RegisterType type, int baseAddress, int size, int factor) {
        IndividualRegisterImpl[] arr = new IndividualRegisterImpl[size];
        for (int i = 0; i < arr.length; i++) {
            // This call matches the four-argument constructor, so i goes in as the mask and factor
            // as the offset.
            arr[i] = new IndividualRegisterImpl(type, baseAddress, i, factor);
        }
        return arr;
    }

    public Register[] create(RegisterType type, int baseAddress, int size, int mask, int offset) {
        IndividualRegisterImpl[] arr = new IndividualRegisterImpl[size];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = new IndividualRegisterImpl(type, baseAddress, i, mask, offset);
        }
        return arr;
    }

    private RegisterFactory() {
    }

    public static RegisterFactory getInstance() {
        return RegisterFactoryHolder.INSTANCE;
    }

    /**
     * The JVM initializes this holder class only on the first getInstance call, so INSTANCE is
     * created lazily and only once.
     */
    private static class RegisterFactoryHolder {

        private static final RegisterFactory INSTANCE = new RegisterFactory();

    }

}
