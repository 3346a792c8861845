/*
 * Wraps ParameterDescriptor objects so JAXB can marshal them as a descriptors root element with
 * one descriptor child per entry, reading the field directly rather than through the accessors.
 */
package it.caen.compass.model.parameters;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="descriptors")
@XmlAccessorType(XmlAccessType.FIELD)
public class ParameterDescriptorList {

	@XmlElement(name="descriptor")
	private List<ParameterDescriptor> descriptors;

	public ParameterDescriptorList() {
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to it show up when
	 * marshalling.
	 */
	public ParameterDescriptorList(List<ParameterDescriptor> descriptors) {
		this.descriptors = descriptors;
	}

	public List<ParameterDescriptor> getDescriptors() {
		return descriptors;
	}

	public void setDescriptors(List<ParameterDescriptor> descriptors) {
		this.descriptors = descriptors;
	}
	
	

}
