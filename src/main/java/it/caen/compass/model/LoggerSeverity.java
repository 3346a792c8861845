package it.caen.compass.model;

/**
 * The Enum LoggerSeverity.
 */
public enum LoggerSeverity {
    
    /** The off. */
    OFF(0),
    
    /** The error. */
    ERROR(1),
    
    /** The warning. */
    WARNING(2),
    
    /** The info. */
    INFO(4),
    
    /** The debug. */
    DEBUG(8);
    
    /** The value. */
    private final int value;
    
    /**
     * Instantiates a new logger severity.
     *
     * @param value the value
     */
    LoggerSeverity(final int value) {
        this.value = value;
    } 
    
    /**
     * Gets the value.
     *
     * @return the value
     */
    public int getValue() {
        return value;
    }
    
    /**
     * Gets the cumulative value.
     *
     * @return the cumulative value
     */
    public int getCumulativeValue() {
        int res = 0;
        for (int tmp = value; tmp > 0; tmp >>= 1)
            res |= tmp;
        return res;
    }
    
    /**
     * From int.
     *
     * @param mask the severity value
     * @return the logger severity
     */
    public static LoggerSeverity fromInt(int mask) {
        for (LoggerSeverity ls : LoggerSeverity.values())
            if (ls.getValue() == mask)
                return ls;
        return OFF;
    }

}
