/*
 * Stores three nullable Double values, c0, c1 and c2, plus a unit string, and maps them to an
 * energyCalibration element. The unit is written as an XML attribute and the three values as child
 * elements. Equality and hashing both cover all four fields.
 */
package it.caen.compass.model.mementos;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "energyCalibration")
@XmlAccessorType(XmlAccessType.FIELD)
public class EnergyCalibrationMemento {

    private Double c0;
    private Double c1;
    private Double c2;
    /**
     * Written as an attribute rather than an element, so a null unit is left out of the output.
     */
    @XmlAttribute
    private String unitOfMeasure;

    public Double getC0() {
        return c0;
    }

    public void setC0(Double c0) {
        this.c0 = c0;
    }

    public Double getC1() {
        return c1;
    }

    public void setC1(Double c1) {
        this.c1 = c1;
    }

    public Double getC2() {
        return c2;
    }

    public void setC2(Double c2) {
        this.c2 = c2;
    }

    public String getUnitOfMeasure() {
        return unitOfMeasure;
    }

    public void setUnitOfMeasure(String uom) {
        this.unitOfMeasure = uom;
    }

    /**
     * Uses seed 7 and multiplier 17, and a null value adds 0.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 17 * hash + Objects.hashCode(this.c0);
        hash = 17 * hash + Objects.hashCode(this.c1);
        hash = 17 * hash + Objects.hashCode(this.c2);
        hash = 17 * hash + Objects.hashCode(this.unitOfMeasure);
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
        final EnergyCalibrationMemento other = (EnergyCalibrationMemento) obj;
        // The Double values are compared with Double.equals, so NaN matches NaN while 0.0 and -0.0
        // differ. A null value equals only null.
        if (!Objects.equals(this.unitOfMeasure, other.unitOfMeasure)) {
            return false;
        }
        if (!Objects.equals(this.c0, other.c0)) {
            return false;
        }
        if (!Objects.equals(this.c1, other.c1)) {
            return false;
        }
        if (!Objects.equals(this.c2, other.c2)) {
            return false;
        }
        return true;
    }

}
