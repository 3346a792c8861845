/*
 * Immutable holder for one server parameter: an id, a default display name and a numeric value
 * that also serves as its code.
 */
package it.caen.compass.services.server;

public class ServerParameter {

    private final String id;
    private final double value;
    private final String defaultName;

    public ServerParameter(ServerParameter source) {
        // Argument order here is id, name, value, while ServerParameterValue's constructor takes
        // the value before the name.
        this(source.getId(), source.getDefaultName(), source.getValue());
    }

    public ServerParameter(String id, String defaultName, double value) {
        this.value = value;
        this.id = id;
        this.defaultName = defaultName;
    }

    @Override
    public String toString() {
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

    public int getCode() {
        // The cast truncates toward zero, so a value of 3.9 gives code 3.
        return (int) value;
    }

}
