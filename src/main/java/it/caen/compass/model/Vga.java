/*
 * Keeps one VGA's parameter values in a synchronized map keyed by parameter id, together with an
 * index. Values are read by id through getValue or the typed getters, which cast the result and
 * throw ClassCastException if the stored type does not match. setValue and the add and remove
 * helpers report changes through firePropertyChange, using the parameter id as the property name.
 * saveToMemento and restoreFromMemento copy the index and the map to and from a VgaMemento.
 */
package it.caen.compass.model;

import it.caen.compass.model.mementos.VgaMemento;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class Vga extends AbstractModel implements ParameterValueModel {

    public static final String SRV_PARAM_VGA_GAIN = "SRV_PARAM_VGA_GAIN";
    // model data members
    private int index;
    private final Map<String, Object> values;

    public Vga() {
        // -1 is the index used when none is given.
        this(-1);
    }

    public Vga(int index) {
        final Map<String, Object> items = new HashMap<>();
        // The wrapper synchronizes each single get, put, containsKey and remove call on the map.
        values = Collections.synchronizedMap(items);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getStringValue(String id) {
        return (String) getValue(id);
    }

    public Integer getIntegerValue(String id) {
        return (Integer) getValue(id);
    }

    public Double getDoubleValue(String id) {
        return (Double) getValue(id);
    }

    public Boolean getBooleanValue(String id) {
        return (Boolean) getValue(id);
    }

    @Override
    public Object getValue(String id) {
        return values.get(id);
    }

    @Override
    public void setValue(String id, Object value) {
        final Object old = values.put(id, value);
        values.put(id, value);
        firePropertyChange(id, old, value);
    }

    public boolean hasParameter(String id) {
        return values.containsKey(id);
    }

    public void addParameter(String id) {
        // Adding stores null, so hasParameter becomes true while getValue still returns null.
        setValue(id, null);
    }

    public void removeParameter(String id) {
        // Setting null first fires a change from the old value to null. The key is then removed,
        // so hasParameter turns false.
        setValue(id, null);
        values.remove(id);
    }

    public VgaMemento saveToMemento() {
        VgaMemento memento = new VgaMemento();
        memento.setIndex(getIndex());
        final Map<String, Object> map = new HashMap<>(values);
        memento.setValues(map);
        return memento;
    }

    public void restoreFromMemento(VgaMemento memento) {
        // The index is assigned directly, with no event. Clearing the map first drops keys the
        // memento lacks, and it means each following setValue reports an old value of null.
        index = memento.getIndex();
        values.clear();
        for (String key : memento.getValues().keySet()) {
            setValue(key, memento.getValues().get(key));
        }
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 29 * hash + this.index;
        hash = 29 * hash + Objects.hashCode(this.values);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Vga other = (Vga) obj;
        if (this.index != other.index) {
            return false;
        }
        if (!Objects.equals(this.values, other.values)) {
            return false;
        }
        return true;
    }
}
