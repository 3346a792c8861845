/*
 * Immutable entry in a server value category, pairing an id with a numeric value and a default
 * display name; ServerModel looks entries up by id or by value.
 */
package it.caen.compass.services.server;

public class ServerParameterValue {

    private final String id;
    private final double value;
    private final String defaultName;

    public ServerParameterValue(ServerParameterValue source) {
        // Copies field by field; the string fields share the source's references.
        this(source.getId(), source.getValue(), source.getDefaultName());
    }

    public ServerParameterValue(String codeName, double value, String defaultName) {
        this.value = value;
        this.id = codeName;
        this.defaultName = defaultName;
    }

    @Override
    public String toString() {
        // Only the id is printed, so entries with equal ids but different values look the same.
        return getId();
    }

    /**
     * @return the Value
     */
    public double getValue() {
        return value;
    }

    /**
     * @return the Id
     */
    public String getId() {
        return id;
    }

    public String getDefaultName() {
        return defaultName;
    }

}
