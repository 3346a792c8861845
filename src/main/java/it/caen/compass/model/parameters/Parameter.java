package it.caen.compass.model.parameters;

import it.caen.compass.model.mementos.ParameterMemento;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A value of type T paired with the descriptor that defines its limits, flags and labels. Every
 * getter except getValue and getDescriptor forwards to the descriptor.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Parameter<T> {

    private T value;

    private ParameterDescriptor<T> descriptor;

    /**
     * Leaves both fields null, so the delegating getters throw NullPointerException until
     * setDescriptor is called.
     */
    public Parameter() {}

    /**
     * The descriptor must not be null. The value starts as the descriptor's default.
     */
    public Parameter(ParameterDescriptor<T> descriptor) {
        this.descriptor = descriptor;
        this.value = descriptor.getDefaultValue();
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public ParameterDescriptor<T> getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(ParameterDescriptor<T> descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * Shortcut per prendere l'id direttamente dal parametro
     *
     * @return l'id di questo parametro
     */
    public String getId() {
        return descriptor.getId();
    }


    /**
     * Shortcut per prendere il tipo direttamente dal parametro
     *
     * @return il tipo di questo parametro
     */
    public ParameterType getType() {
        return descriptor.getType();
    }

    
    /**
     * Shortcut per prendere il gruppo direttamente dal parametro
     *
     * @return il gruppo di questo parametro
     */
    public ParameterCategory getGroup() {
        return descriptor.getCategory();
    }

    /**
     * Shortcut per sapere se il parametro è visibile. 
     * @return true se il parametro deve essere visualizzato
     */
    public boolean isVisible() {
        return descriptor.isVisible();
    }

    /**
     * Shortcut per prendere il livello direttamente dal parametro
     *
     * @return il livello di questo parametro
     */
    public ParameterLevel getLevel() {
        return descriptor.getLevel();
    }


    /**
     * Shortcut per conoscere la provenienza del parametro (hardware o software)
     *
     * @return se il parametro è software o hardware
     */
    public boolean isSoftware() {
        return descriptor.isSoftware();
    }

    
    /**
     * Shortcut per sapere se il parametro è solo lettura
     *
     * @return true se il parametro è solo lettura
     */
    public boolean isReadOnly() {
        return descriptor.isReadOnly();
    }

    
    /**
     * Shortcut per sapere se devo leggere il parametro ogni volta che mi connetto
     *
     * @return true se il parametro deve essere letto all'apertura della connessione
     */
    public boolean isReadAtConnection() {
        return descriptor.isReadAtConnection();
    }

    
    /**
     * Shortcut per sapere se il parametro è modificabile in fase di acquisizione
     *
     * @return true se il parametro che può essere modificato in acquisizione
     */
    public boolean isEditableInAcquisition() {
        return descriptor.isEditableInAcquisition();
    }


    /**
     * Shortcut per prendere lo step direttamente dal parametro
     *
     * @return lo step di questo parametro
     */
    public T getStep() {
        return descriptor.getStep();
    }


    /**
     * Shortcut per prendere il valore minimo direttamente dal parametro
     *
     * @return il valore minimo di questo parametro
     */
    public T getMinimum() {
        return descriptor.getMinimum();
    }


    /**
     * Shortcut per prendere il valore massimo direttamente dal parametro
     *
     * @return il valore massimo di questo parametro
     */
    public T getMaximum() {
        return descriptor.getMaximum();
    }


    /**
     * Shortcut per prendere il valore di default direttamente dal parametro
     *
     * @return il valore di default di questo parametro
     */
    public T getDefaultValue() {
        return descriptor.getDefaultValue();
    }


    /**
     * Shortcut per prendere i valori possibili direttamente dal parametro
     *
     * @return i valori possibili di questo parametro
     */
    public T[] getValues() {
        return descriptor.getValues();
    }


    /**
     * Shortcut per prendere l'unità di misura direttamente dal parametro
     *
     * @return l'udm di questo parametro
     */
    public String getUdm() {
        return descriptor.getUdm();
    }


    /**
     * Shortcut per ottenere lo scale offset di questo parametro
     */
    public int getScaleOffset() {
    	return descriptor.getScaleOffset();
    }
    
    
    
	/**
     * Shortcut per ottenere la priorita' del parametro
	 */
	public int getPriority() {
		return descriptor.getPriority();
	}

	

	/**
     * Shortcut per ottenere il valore corretto di questo parametro in base al tipo
	 */
	public T parseValue(String o) {
		return descriptor.parseValue(o);
	}



	/**
	 * Shortcut per l'accesso al nome localizzato
	 */
	public String getLocalizedName() {
		return descriptor.getLocalizedName();
	}

	
	/**
	 * Ottieni i nomi localizzati dei valori del parametro
	 */
	public String[] getLocalizedValues() {
		return descriptor.getLocalizedValues();
	}
	
	
    /**
     * Ottieni il valore localizzato di un numero
     */
	public <N extends Number> String getLocalizedValue(N number) {
		return descriptor.getLocalizedValue(number);
	}

	
	/**
	 * Ottieni il valore localizzato di un oggetto
	 */
	public String getLocalizedValue(Object value) {
		return descriptor.getLocalizedValue(value);
	}
	

	
	/**
	 * The memento receives the current value and descriptor as they are; restoreFromMemento reads
	 * both back.
	 */
	public ParameterMemento saveToMemento() {
		ParameterMemento m = new ParameterMemento();
		m.setValue(value);
		m.setDescriptor(descriptor);
		return m;
	}
	

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void restoreFromMemento(ParameterMemento<T> m) {
		// Generics are erased, so this cast is not checked here. A value of the wrong type fails
		// only later, where it is used as T.
		setValue((T) m.getValue());
		setDescriptor(m.getDescriptor());
	}



	/**
	 * Mirrors equals: when the descriptor is transient the value is left out, so two parameters
	 * that differ only in value still hash alike.
	 */
	@Override
	public int hashCode() {
		int hash = 5;
		// A null descriptor counts as non-transient here, so the value is included.
		if (descriptor == null || !descriptor.isTransient()) {
			hash = 41 * hash + Objects.hashCode(this.value);
		}
		hash = 41 * hash + Objects.hashCode(this.descriptor);
		return hash;
	}



	/**
	 * Two parameters are equal when their descriptors are equal and, unless the descriptor is
	 * transient, their values are equal too.
	 */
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
		final Parameter<?> other = (Parameter<?>) obj;
		if (!Objects.equals(this.descriptor, other.descriptor)) {
			return false;
		}
		// Reached only after the descriptors compared equal. For a transient descriptor the value
		// is ignored entirely.
		if (!descriptor.isTransient()) {
			if (!Objects.equals(this.value, other.value)) {
				return false;
			}
		}
		return true;
	}
    
    

}
