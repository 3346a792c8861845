package it.caen.spectroscopy;

/**
 * Form factor of a digitizer; codes as CAENDigitizer's CAEN_DGTZ_BoardFormFactor_t.
 */
public enum BoardFormFactor {
    VME64(0), VME64X(1), DESKTOP(2), NIM(3), UNKNOWN(-1);

    private final int code;

    BoardFormFactor(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * @return the form factor with the given code, UNKNOWN if none.
     */
    public static BoardFormFactor byCode(int code) {
        for (BoardFormFactor formFactor : values()) {
            if (formFactor.code == code) {
                return formFactor;
            }
        }
        return UNKNOWN;
    }
}
