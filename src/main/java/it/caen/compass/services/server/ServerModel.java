/*
 * Holds DPP server metadata: server parameters keyed by id, and value categories reached through
 * two maps, one from category id to numeric code and one from code to value list. Lookups by
 * category id go through categoryCodeMap and then categoryValueMap, so both must be set before
 * getCategoryValues or getServerParameterValue are used. Only replacing the value map fires a
 * property change; adding parameters and replacing the code map do not. The nested enums list mode
 * names as constants.
 */
package it.caen.compass.services.server;

import it.caen.compass.model.AbstractModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerModel extends AbstractModel {

    public static final String PROBES_CATEGORY_CODENAME = "VIRTUAL_PROBES";
    public static final String START_MODES_CATEGORY_CODENAME = "START_MODES";

    public enum START_MODES {
        START_MODE_SW,
        START_MODE_S_IN,
        START_MODE_FIRST_TRG,
        START_MODE_SYNC,
        START_MODE_ENC_CLKIN,
        START_MODE_S_IN_EDGE,
        START_MODE_LVDS,
        START_MODE_P0,
        START_MODE_GPIO_ON_LEVEL,
        START_MODE_GPIO_ON_TRG
    }

    public enum TRGOUT_MODES {
        TRGOUT_MODE_LEVEL0,
        TRGOUT_MODE_LEVEL1,
        TRGOUT_MODE_SW_TRG,
        TRGOUT_MODE_EXT_TRG,
        TRGOUT_MODE_GLOBAL_OR_TRG,
        TRGOUT_MODE_RUN,
        TRGOUT_MODE_DELAYED_RUN,
        TRGOUT_MODE_SAMPLE_CLK,
        TRGOUT_MODE_PLL_CLK,
        TRGOUT_MODE_BUSY,
        TRGOUT_MODE_PLL_UNLOCK,
        TRGOUT_MODE_VPROBE,
        TRGOUT_MODE_SYNCIN
    }

    public enum CLOCK_SOURCES {
        CLK_SRC_INTERNAL,
        CLK_SRC_FRONTPANEL
    }

    public enum SYNCOUT_MODES {
        SYNCOUT_MODE_DISABLED,
        SYNCOUT_MODE_SYNCIN,
        SYNCOUT_MODE_TESTPULSE,
        SYNCOUT_MODE_INTCLK,
        SYNCOUT_MODE_RUN
    }

    public enum GPO_MODES {
        OUT_PROPAGATION_DISABLED,
        OUT_PROPAGATION_RUN
    }

    // server parameters by id
    private final Map<String, ServerParameter> serverParameterMap = new HashMap<>();

    /**
     * Null until setCategoryCodeMap is called; lookups by category id throw NullPointerException
     * before then.
     */
    private Map<String, Integer> categoryCodeMap;
    private Map<Integer, List<ServerParameterValue>> categoryValueMap;

    public static final short CMD_PARAMETER_INFO_GET = 14;
    public static final short CMD_GLOBAL_DEFINITIONS_GET = 25;
    public static final short PRF_RANGE = 0;
    public static final short PRF_LIST = 1;

    // properties
    public static final String PROP_SERVERPARAMETERS = "serverParameters";
    public static final String PROP_CATEGORYVALUEMAP = "categoryValueMap";

    public void addServerParameter(ServerParameter param) {
        // A parameter whose id is already present replaces the earlier one; addServerParameters
        // behaves the same for each element.
        serverParameterMap.put(param.getId(), param);
    }

    public void addServerParameters(ServerParameter... params) {
        for (ServerParameter param : params) {
            serverParameterMap.put(param.getId(), param);
        }
    }

    public ServerParameter getServerParameterById(String id) {
        return serverParameterMap.get(id);
    }

    public List<ServerParameterValue> getCategoryValues(int code) {
        // Returns null when no list is stored for the code.
        return categoryValueMap.get(code);
    }

    public List<ServerParameterValue> getCategoryValues(String id) {
        // An id missing from categoryCodeMap yields a null Integer, and unboxing it to int throws
        // NullPointerException.
        return getCategoryValues(categoryCodeMap.get(id));
    }

    /**
     * @return the parameterValueMap
     */
    public Map<Integer, List<ServerParameterValue>> getParameterValueMap() {
        return categoryValueMap;
    }

    /**
     * @param value the parameterValueMap to set
     */
    public void setParameterValueMap(Map<Integer, List<ServerParameterValue>> value) {
        // The old map is kept so listeners receive both old and new maps under
        // PROP_CATEGORYVALUEMAP.
        Map<Integer, List<ServerParameterValue>> old = categoryValueMap;
        categoryValueMap = value;
        firePropertyChange(PROP_CATEGORYVALUEMAP, old, value);
    }

    /**
     * @return the parameterCategoryCodeMap
     */
    public Map<String, Integer> getCategoryCodeMap() {
        return categoryCodeMap;
    }

    /**
     * @param parameterCategoryCodeMap the parameterCategoryCodeMap to set
     */
    public void setCategoryCodeMap(Map<String, Integer> parameterCategoryCodeMap) {
        this.categoryCodeMap = parameterCategoryCodeMap;
    }

    public ServerParameterValue getServerParameterValue(String category, String id) {
        List<ServerParameterValue> list = getCategoryValues(category);
        // Linear scan returning the first value with an equal id, or null; a category with no list
        // makes the loop throw NullPointerException.
        for (ServerParameterValue p : list) {
            if (p.getId().equals(id)) {
                return p;
            }
        }
        return null;
    }

    public ServerParameterValue getServerParameterValue(int category, String id) {
        List<ServerParameterValue> list = getCategoryValues(category);
        for (ServerParameterValue p : list) {
            if (p.getId().equals(id)) {
                return p;
            }
        }
        return null;
    }

    public ServerParameterValue getServerParameterValue(int category, double value) {
        List<ServerParameterValue> list = getCategoryValues(category);
        for (ServerParameterValue p : list) {
            // Exact double comparison: a stored 2.0 matches 2.0 but not 1.9999999.
            if (p.getValue() == value) {
                return p;
            }
        }
        return null;
    }

}
