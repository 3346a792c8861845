/*
 * Each constant carries a key string that toString returns; fromString maps a string back to the
 * constant whose key matches it exactly, case included.
 */
package it.caen.compass.model;

public enum DataSource
{
    ONLINE("ONLINE"),
    OFFLINE_BUFFERS("OFFLINE_BUFFERS"),
    OFFLINE_LIST("OFFLINE_LIST"),
    OFFLINE_SPECTRA("OFFLINE_SPECTRA"),
    IMPORTED_SPECTRUM("IMPORTED_SPECTRUM"),
    IMPORTED_SPECTRASUM("IMPORTED_SPECTRASUM"),
    IMPORTED_LIST("IMPORTED_LIST"),
    FAILURE("FAILURE"),
    UNDEFINED("");

    private final String key;

    private DataSource(String key)
    {
        this.key = key;
    }

    /**
     * Unmatched input yields UNDEFINED rather than an exception, while a null argument makes
     * compareTo throw NullPointerException.
     */
    public static DataSource fromString(String s)
    {
        for (DataSource ds : DataSource.values())
        {
            if (ds.toString().compareTo(s) == 0)
            {
                return ds;
            }
        }
        return DataSource.UNDEFINED;
    }

    @Override
    public String toString()
    {
        return key;
    }
    
}
