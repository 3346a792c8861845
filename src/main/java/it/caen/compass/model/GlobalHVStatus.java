/*
 * getDescription returns localized text found under "hv.status." plus the constant name, such as
 * hv.status.OK.
 */
package it.caen.compass.model;

public enum GlobalHVStatus
{
    OK("Ok"),
    MISSING("Missing"),
    ERROR("Error");

    private final String key;

    private GlobalHVStatus(String key)
    {
        this.key = key;
    }

    public String getDescription()
    {
        return I18n.getString("hv.status." + this.name());
    }
}
