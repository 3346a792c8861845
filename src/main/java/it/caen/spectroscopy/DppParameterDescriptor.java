package it.caen.spectroscopy;

import java.io.Serializable;

/**
 * Handle of a server parameter: its numeric code and its SRV_PARAM_* id.
 */
public class DppParameterDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int code;
    private final String id;

    public DppParameterDescriptor(int code, String id) {
        this.code = code;
        this.id = id;
    }

    /**
     * @return the numeric code the server knows the parameter by.
     */
    public int getId() {
        return code;
    }

    /**
     * @return the SRV_PARAM_* id of the parameter.
     */
    public String getName() {
        return id;
    }

}
