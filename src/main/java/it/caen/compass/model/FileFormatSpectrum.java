/*
 * toString returns localized text looked up by constant name, while toStringArray returns the raw
 * constant names in declaration order, not that localized text.
 */
package it.caen.compass.model;

public enum FileFormatSpectrum
{
    TXT, 
    TXT3, 
    N42, 
    TKA,
    IEC, 
    SPE,
    CSV,
    JSON;

    @Override
    public String toString()
    {
        return I18n.getString("spectrum.filetype." + this.name());
    }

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
