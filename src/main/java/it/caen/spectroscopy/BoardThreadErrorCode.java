package it.caen.spectroscopy;

/**
 * Error of a board's acquisition thread in the server.
 */
public enum BoardThreadErrorCode {
    None(0), PLLlockloss(-42), OverTemperature(-43), ADCshutdown(-44), Readout(-100), Unknown(-1);

    private final int code;

    BoardThreadErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * @return the error with the given code, Unknown if none.
     */
    public static BoardThreadErrorCode byCode(int code) {
        for (BoardThreadErrorCode error : values()) {
            if (error.code == code) {
                return error;
            }
        }
        return Unknown;
    }
}
