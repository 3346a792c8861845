/*
 * Keeps an index, a channel list and a map of parameter values keyed by parameter id. Each value
 * write fires a property change named after the parameter id. The memento methods move only the
 * index and the values, and equals and hashCode likewise ignore the channel list.
 */
package it.caen.compass.model;

import it.caen.compass.model.mementos.GroupMemento;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Group extends AbstractModel implements ParameterValueModel
{

    public static final int CHANNELS_PER_GROUP = 8;

    public static final String SRV_PARAM_GR_ENABLED = "SRV_PARAM_GR_ENABLED";
    public static final String SRV_PARAM_GR_GATE = "SRV_PARAM_GR_GATE";
    public static final String SRV_PARAM_GR_GATEPRE = "SRV_PARAM_GR_GATEPRE";
    public static final String SRV_PARAM_GR_BLINE_FIXED = "SRV_PARAM_GR_BLINE_FIXED";
    public static final String SRV_PARAM_GR_PRETRG = "SRV_PARAM_GR_PRETRG";
    public static final String SRV_PARAM_GR_ENERGY_COARSE_GAIN = "SRV_PARAM_GR_ENERGY_COARSE_GAIN";
    public static final String SRV_PARAM_GR_PEDESTAL_EN = "SRV_PARAM_GR_PEDESTAL_EN";
    public static final String SRV_PARAM_GR_SMOOTH_INPUT = "SRV_PARAM_GR_SMOOTH_INPUT";
    public static final String SRV_PARAM_GR_POLARITY = "SRV_PARAM_GR_POLARITY";
    public static final String SRV_PARAM_GR_TRG_MODE = "SRV_PARAM_GR_TRG_MODE";
    public static final String SRV_PARAM_GR_BLINE_NSMEAN = "SRV_PARAM_GR_BLINE_NSMEAN";
    public static final String SRV_PARAM_GR_TRG_HOLDOFF = "SRV_PARAM_GR_TRG_HOLDOFF";
    public static final String SRV_PARAM_GR_BLINE_DCOFFSET = "SRV_PARAM_GR_BLINE_DCOFFSET";
    public static final String SRV_PARAM_GR_DC_OFFSET_CALIBRATION_P0 = "SRV_PARAM_GR_DC_OFFSET_CALIBRATION_P0";
    public static final String SRV_PARAM_GR_DC_OFFSET_CALIBRATION_P1 = "SRV_PARAM_GR_DC_OFFSET_CALIBRATION_P1";

    private int index;
    private List<Channel> channelList = new ArrayList<>();
    /**
     * Synchronized wrapper, so each single get, put or remove locks the map; restore clears it in
     * place, and it holds null values for parameters added without a value.
     */
    private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<>());

    public Group()
    {
    }

    public Group(int index)
    {
        this.index = index;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    @Override
    public Object getValue(String id)
    {
        return this.values.get(id);
    }

    /**
     * The previous value returned by put becomes the event's old value, and the parameter id is
     * used as the property name.
     */
    @Override
    public void setValue(String id, Object value)
    {
        final Object old = this.values.put(id, value);
        this.values.put(id, value);
        this.firePropertyChange(id, old, value);
    }

    /**
     * The typed getters cast the stored object: they return null for a missing or null value and
     * throw ClassCastException when the type differs, such as an Integer read through
     * getDoubleValue.
     */
    public String getStringValue(String id)
    {
        return (String) getValue(id);
    }

    public Integer getIntegerValue(String id)
    {
        return (Integer) getValue(id);
    }

    public Double getDoubleValue(String id)
    {
        return (Double) getValue(id);
    }

    public Boolean getBooleanValue(String id)
    {
        return (Boolean) getValue(id);
    }

    /**
     * A parameter registered by addParameter reports true here even though getValue returns null.
     */
    public boolean hasParameter(String id)
    {
        return this.values.containsKey(id);
    }

    public void addParameter(String id)
    {
        this.setValue(id, null);
    }

    /**
     * Setting null first fires a change from the old value to null; the removal that follows makes
     * hasParameter false and fires nothing itself.
     */
    public void removeParameter(String id)
    {
        this.setValue(id, null);
        this.values.remove(id);
    }

    public Channel getChannel(int index)
    {
        return channelList.get(index);
    }

    public List<Channel> getChannelList()
    {
        return channelList;
    }

    public void setChannelList(List<Channel> channelList)
    {
        List<Channel> oldChannelList = this.channelList;
        this.channelList = channelList;
        firePropertyChange("channelList", oldChannelList, channelList);
    }

    /**
     * Matches by reference rather than equals, so an equal but distinct Channel gives -1.
     */
    public int getChannelIndex(Channel channel)
    {
        final List<Channel> channels = this.getChannelList();
        for (int i = 0; i < channels.size(); i++)
        {
            Channel c = channels.get(i);
            if (c == channel)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies the map so later edits to this group leave the memento unchanged; the value objects
     * themselves are shared, not cloned.
     */
    public GroupMemento saveToMemento()
    {
        GroupMemento memento = new GroupMemento();
        memento.setIndex(this.getIndex());
        final Map<String, Object> map = new HashMap<>(values);
        memento.setValues(new HashMap<>(map));
        return memento;
    }

    /**
     * Clears the map without events, then replays each saved entry through setValue, so each
     * restored parameter fires a change with old value null. Parameters missing from the memento
     * disappear with no event, and the channel list stays as it was.
     */
    public void restoreFromMemento(GroupMemento memento)
    {
        this.index = memento.getIndex();
        values.clear();
        for (String p : memento.getValues().keySet())
        {
            this.setValue(p, memento.getValues().get(p));
        }
    }

    /**
     * Uses the index and values only, so groups with identical settings but different channel
     * lists are equal.
     */
    @Override
    public int hashCode()
    {
        int hash = 5;
        hash = 79 * hash + this.index;
        hash = 79 * hash + Objects.hashCode(this.values);
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final Group other = (Group) obj;
        if (this.index != other.index)
        {
            return false;
        }
        if (!Objects.equals(this.values, other.values))
        {
            return false;
        }
        return true;
    }

}
