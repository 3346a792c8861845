package it.caen.spectroscopy;

/**
 * Family of a digitizer; codes as CAENDigitizer's CAEN_DGTZ_BoardFamilyCode_t.
 */
public enum BoardFamily {
    XX724(0), XX721(1), XX731(2), XX720(3), XX740(4), XX751(5), XX742(6), XX780(7), XX761(8),
    XX743(9), XX730(11), XX790(12), XX781(13), XX725(14), XX782(16),
    /** Digitizer 2.0 families. */
    XX2740(27400), XX2745(27450),
    UNKNOWN(-1);

    private final int code;

    BoardFamily(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * @return whether the family is a Digitizer 2.0 one (x2740, x2745).
     */
    public boolean is27XX() {
        return this == XX2740 || this == XX2745;
    }

    /**
     * @return the family with the given code, UNKNOWN if none.
     */
    public static BoardFamily byCode(int code) {
        for (BoardFamily family : values()) {
            if (family.code == code) {
                return family;
            }
        }
        return UNKNOWN;
    }
}
