/*
 * Pairs a parameter value with its descriptor for XML binding. The descriptor's transient flag
 * decides whether the value takes part in equality and hashing, and both methods apply that same
 * test to this memento's descriptor.
 */
package it.caen.compass.model.mementos;

import it.caen.compass.model.parameters.ParameterDescriptor;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "parameter")
@XmlAccessorType(XmlAccessType.FIELD)
public class ParameterMemento<T> {

    private T value;
    private ParameterDescriptor descriptor;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public ParameterDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(ParameterDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // A transient descriptor leaves the value out, so two mementos that differ only in a
        // transient value hash alike.
        if (descriptor == null || !descriptor.isTransient()) {
            hash = 89 * hash + Objects.hashCode(this.value);
        }
        hash = 89 * hash + Objects.hashCode(this.descriptor);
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
        final ParameterMemento<?> other = (ParameterMemento<?>) obj;
        if (!Objects.equals(this.descriptor, other.descriptor)) {
            return false;
        }
        // The descriptors already match here, so checking this side's flag is enough.
        if ((this.descriptor == null || !this.descriptor.isTransient()) && !Objects.equals(this.value, other.value)) {
            return false;
        }
        return true;
    }

}
