/*
 * Holds a duplicate-free list of property-name prefixes and answers whether a given name begins
 * with one of them; the list starts empty.
 */
package it.caen.compass.model.eventbuilding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EventGroupAcquisitionEditableProperties implements Iterable<String> {
    private final List<String>  acquisitionEditableProperties;

    public EventGroupAcquisitionEditableProperties() {
        acquisitionEditableProperties = new ArrayList<>();
        initEditableProperties();
    }

    private void initEditableProperties() {
    }
    
    public void addEditableProperty(String propertyName) {
        // Names already present are skipped, so the list holds each prefix once.
        if (!acquisitionEditableProperties.contains(propertyName)) {
            acquisitionEditableProperties.add(propertyName);
        }
    }
    public void removeEditableProperty(String propertyName) {
        if (acquisitionEditableProperties.contains(propertyName)) {
            acquisitionEditableProperties.remove(propertyName);
        }
    }
    

    /**
     * Matches by prefix, not equality: with "eventGroup_Enable" stored, "eventGroup_EnableG1"
     * returns true, so one entry covers the per-group keys. A null argument throws only when the
     * list is non-empty.
     */
    public boolean contains(String propertyName) {
        for (String prop : acquisitionEditableProperties) {
            if (propertyName.startsWith(prop)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public Iterator<String> iterator() {
        // Returns the backing list's own iterator, so its remove changes this object.
        return acquisitionEditableProperties.iterator();
    }
}
