/*
 * Holds a parameter's descriptor, unit code and current value together with either a numeric range
 * (min, max, increment) or a list of allowed values with a type code. The range constructor leaves
 * the list null and the type code -1, while the list constructor sets the range to the long
 * extremes and the increment to 1; isList tells the two apart. The copy constructor duplicates the
 * list array, but getValidValues returns the internal array itself.
 */
package it.caen.spectroscopy;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;

public class DppParameter implements Serializable {
	private final DppParameterDescriptor descriptor;
    private final double max;
    private final double min;
    private final double increment;
    private double value;
    private final int unitOfMeasure;
    private final double[] validValuesRaw;
    private final int listParamsValuesTypeCode;

	public DppParameter(DppParameterDescriptor descriptor, int unitOfMeasure, double max, double min, double incr) {
        if (descriptor==null)
            throw new NullPointerException();
		this.descriptor = descriptor;
        this.max = max;
        this.min = min;
        this.increment = incr;
        this.unitOfMeasure = unitOfMeasure;
        this.validValuesRaw = null;
        this.listParamsValuesTypeCode=-1;
    }

    public DppParameter(DppParameterDescriptor descriptor, int unitOfMeasure, double[] list, int listParamsValuesTypeCode) {
        if (descriptor==null)
            throw new NullPointerException();
		this.descriptor = descriptor;
        this.unitOfMeasure = unitOfMeasure;
        this.validValuesRaw = list;
        this.listParamsValuesTypeCode=listParamsValuesTypeCode;
        // The long extremes are widened to double, so a list parameter reports an effectively
        // unbounded range.
        this.max = Long.MAX_VALUE;
        this.min = Long.MIN_VALUE;
        this.increment = 1;
    }

    public DppParameter(DppParameter p) {
        if (p==null)
            throw new NullPointerException();
        this.descriptor=p.descriptor;
		this.max = p.max;
        this.min = p.min;
        this.increment = p.increment;
        this.value = p.value;
        this.unitOfMeasure = p.unitOfMeasure;
        if (p.validValuesRaw!=null) {
            this.validValuesRaw = new double[p.validValuesRaw.length];
            System.arraycopy(p.validValuesRaw, 0, this.validValuesRaw, 0, p.validValuesRaw.length);
        }
        else
            this.validValuesRaw=null;
        this.listParamsValuesTypeCode=p.listParamsValuesTypeCode;
    }

    public int getListParamsValuesTypeCode() {
        return listParamsValuesTypeCode;
    }

    public boolean isList() {
        return validValuesRaw!=null;
    }

    public String getName() {
		return descriptor.getName();
	}

	/**
	 * Returns the descriptor id, not a position in the list of valid values.
	 */
	public int getIndex() {
		return descriptor.getId();
	}

	public DppParameterDescriptor getDescriptor() {
		return descriptor;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	public double getIncrement() {
		return increment;
	}

    public int getUnitOfMeasure() {
        return unitOfMeasure;
    }

    public double[] getValidValues() {
        return this.validValuesRaw;
    }

	public double getValue() {
		return value;
	}

    /**
     * The cast truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
     */
    public long getValueLong() {
        return (long)value;
    }
    
    /**
     * Needs an exact double match; with list {10, 20, 40} and value 20 it returns 1, and it
     * returns -1 when nothing matches or the parameter has no list.
     */
    public int getValueIndex() {
        return ArrayUtils.indexOf(validValuesRaw, value);
    }

    public void setValue(double value) throws Exception {
        this.value = value;
    }

	@Override
	public String toString() {
        StringBuilder sb=new StringBuilder();
        sb.append(this.getDescriptor().getName());
        // Only the descriptor name is shown, so parameters with the same name print the same.
        return sb.toString();
    }
}
