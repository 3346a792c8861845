/*
 * Wraps an ordered list of virtual channel settings as the XML root element "virtualChannel", each
 * channel written as a nested "virtualChannel" element. Channels are created by name, found by
 * name, listed by name and iterated in order of addition.
 */
package it.caen.compass.model.mementos;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="virtualChannel")
@XmlAccessorType(XmlAccessType.FIELD)
public class VirtualChannelMemento implements Iterable<VirtualChannelBaseMemento>{

	@XmlElement(name="virtualChannel")
	protected final List<VirtualChannelBaseMemento> virtuals = new ArrayList<>();
	
	public VirtualChannelMemento()
	{
		
	}
	
	/**
	 * Adds a channel with default settings and no duplicate check, so two channels can share a
	 * name.
	 */
	public void addVirtualChannel(String virtualChannelName)
	{
            final VirtualChannelBaseMemento virtual = new VirtualChannelBaseMemento();
            virtual.setName(virtualChannelName);
            this.virtuals.add(virtual);
	}
	
	public VirtualChannelBaseMemento getVirtualChannel(String name)
	{
            // Returns the first channel in list order whose name equals the argument, or null if
            // none does; with duplicate names the earliest added wins.
            return virtuals.stream().filter(virtual -> virtual.getName().equals(name)).findFirst().orElse(null);
	}
	
	public List<String> getVirtualChannelNames()
	{
            return virtuals.stream().map(VirtualChannelBaseMemento::getName).collect(Collectors.toList());
	}
	
	public int getSize()
	{
		return virtuals.size();
	}
	
	@Override
	public Iterator<VirtualChannelBaseMemento> iterator() {
		return virtuals.iterator();
	}

	/**
	 * Hash and equality depend only on the list, so the same channels in another order compare
	 * unequal.
	 */
	@Override
	public int hashCode() {
		int hash = 3;
		hash = 37 * hash + Objects.hashCode(this.virtuals);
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
		final VirtualChannelMemento other = (VirtualChannelMemento) obj;
		return Objects.equals(this.virtuals, other.virtuals);
	}


}
