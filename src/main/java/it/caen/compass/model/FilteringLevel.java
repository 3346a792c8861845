/*
 * fromString returns the constant whose name equals the string exactly, and throws a checked
 * Exception for any other input.
 */
package it.caen.compass.model;

public enum FilteringLevel
{
    RAW,
    UNFILTERED,
    FILTERED,
    OTHER;

    public static FilteringLevel fromString(String s) throws Exception
    {
        for (FilteringLevel fl : FilteringLevel.values())
        {
            if (fl.toString().compareTo(s) == 0)
            {
                return fl;
            }
        }
        throw new Exception("Undefined filtering level");
    }

}
