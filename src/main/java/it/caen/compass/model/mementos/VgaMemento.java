/*
 * Holds one VGA snapshot, an index and a map of named values, for XML binding through JAXB, which
 * with field access set to none writes only the two annotated fields. Equality compares the index,
 * then compares only the value entries whose keys match a non-transient parameter descriptor in
 * the running application's model configuration.
 */
package it.caen.compass.model.mementos;

import it.caen.compass.CompassApp;
import it.caen.compass.model.CompassModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A JAX-B wrapper for VGA snapshots.
 */
@XmlRootElement(name = "vga")
@XmlAccessorType(XmlAccessType.NONE)
public class VgaMemento
{
    // The properties exposed for XML output.
    @XmlElement
    private int index;
    /**
     * May be null; equals treats two null maps as equal.
     */
    @XmlElement
    private Map<String, Object> values;

    public VgaMemento()
    {
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public Map<String, Object> getValues()
    {
        return values;
    }

    public void setValues(Map<String, Object> values)
    {
        this.values = values;
    }

    @Override
    public int hashCode()
    {
        int hash = 3;
        // Only the index feeds the hash, so objects that equals accepts always share a hash; index
        // 2 gives 37*3+2 = 113.
        hash = 37 * hash + this.index;
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final VgaMemento other = (VgaMemento) obj;
        if (this.index != other.index) {
            return false;
        }
        // If either map is null, the two are equal only when both are null.
        if (this.values == null || other.values == null) {
            return this.values == other.values;
        }
        // Ignore "transient" parameters.
        CompassModel model = CompassApp.getInstance().getModel();
        // Keeps an entry only when some descriptor id matches its key and is not transient; keys
        // with no descriptor are dropped too, so {gain, temp} with temp transient becomes {gain}.
        Map<String, Object> thisValues = new HashMap<>();
        this.values.forEach((k, v) -> 
        {
            model.getConfiguration().getParameterDescriptors().forEach(p ->
            {
                if (p.getId().compareTo(k) == 0 && !p.isTransient())
                {
                    thisValues.put(k, v);
                }
            });
        });
        Map<String, Object> otherValues = new HashMap<>();
        other.values.forEach((k, v) -> 
        {
            model.getConfiguration().getParameterDescriptors().forEach(p ->
            {
                if (p.getId().compareTo(k) == 0 && !p.isTransient())
                {
                    otherValues.put(k, v);
                }
            });
        });
        if (!Objects.equals(thisValues, otherValues)) {
            return false;
        }
        return true;
    }
}
