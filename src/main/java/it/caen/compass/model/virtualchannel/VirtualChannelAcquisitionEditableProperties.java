/*
 * Keeps a list of virtual-channel event-name prefixes, starting with the 1D bin, time and TOF
 * range, coarse gain and calibration names, and answers whether a full event name falls under one
 * of them. Entries can be added without duplicates and removed, and iteration walks the current
 * list in insertion order.
 */
package it.caen.compass.model.virtualchannel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VirtualChannelAcquisitionEditableProperties implements Iterable<String> {
    
    /**
     * Holds prefixes without the channel-name suffix that VirtualChannel appends; the 2D bin names
     * are not in the starting list.
     */
    private final List<String> acquisitionEditableProperties = new ArrayList<>();
    
    public VirtualChannelAcquisitionEditableProperties(){
        initEditableProperties();
    }
    
    private void initEditableProperties(){
        acquisitionEditableProperties.add("virtualChannel_Ebin");
        acquisitionEditableProperties.add("virtualChannel_Tbin");
        acquisitionEditableProperties.add("virtualChannel_PSDbin");
        acquisitionEditableProperties.add("virtualChannel_TOFbin");
        acquisitionEditableProperties.add("virtualChannel_Tmin");
        acquisitionEditableProperties.add("virtualChannel_Tmax");
        acquisitionEditableProperties.add("virtualChannel_TOFmin");
        acquisitionEditableProperties.add("virtualChannel_TOFmax");
        acquisitionEditableProperties.add("virtualChannel_coarseGain");
        acquisitionEditableProperties.add("virtualChannel_calibrationC0");
        acquisitionEditableProperties.add("virtualChannel_calibrationC1");
        acquisitionEditableProperties.add("virtualChannel_calibrationC2");
        acquisitionEditableProperties.add("virtualChannel_calibrationUnit");
    }
    
    public void addEditableProperty(String propertyName) {
        // The contains check keeps the list free of duplicates, so removeEditableProperty's single
        // removal takes the name out entirely.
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
     * Matches by prefix, not equality: "virtualChannel_TminVC1" starts with "virtualChannel_Tmin"
     * and returns true, while "virtualChannel_E2dbin" shares no listed prefix and returns false. A
     * null argument throws once any entry is checked; with an empty list the result is false.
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
        return this.acquisitionEditableProperties.iterator();
    }
}
