package it.caen.compass.model;

/**
 * Format of the saved list files; the name is also the file extension.
 */
public enum FileFormatList
{
    ROOT,
    BIN,
    CSV;

    public static String[] toStringArray()
    {
        String[] a = new String[values().length];
        for (int i = 0; i < values().length; i++)
        {
            a[i] = values()[i].name();
        }
        return a;
    }

}
