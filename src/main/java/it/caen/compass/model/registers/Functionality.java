/*
 * Names one bit field of a 32-bit register word by its mask; the field's offset and width are
 * derived from the mask rather than stored.
 */
package it.caen.compass.model.registers;

public class Functionality {

    private final String name;

    private final int mask;

    public Functionality(String name, int mask) {
        this.name = name;
        this.mask = mask;
    }

    public int getOffset() {
        return Integer.numberOfTrailingZeros(mask);
    }

    public int getWidth() {
        // The width spans from the lowest to the highest set bit. For example, mask 0x0000FF00 has
        // 8 trailing and 16 leading zeros, so the width is 32 - (16 + 8) = 8.
        return 32 - (Integer.numberOfLeadingZeros(mask) + getOffset());
    }

    public int getMask() {
        return mask;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Functionality{name=" + name + ", mask=" + mask + '}';
    }

}
