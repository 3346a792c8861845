/*
 * Exposes a double range through the integer model. The int value counts steps of size step above
 * the double minimum and runs from 0 to the step count of the maximum, with extent 0.
 */
package it.caen.compass.view.fit;

import javax.swing.DefaultBoundedRangeModel;

/**
 * A {@link DefaultBoundedRangeModel} over doubles: the integer value counts steps from the
 * double minimum, clamped to the integer range.
 */
public class DoubleBoundedRangeModel extends DefaultBoundedRangeModel {

    private double minimum = 0d;
    private double maximum = 1d;
    private double step = 1d;

    public double getDoubleValue() {
        return minimum + getValue() * step;
    }

    public void setDoubleValue(Double value) {
        int top = ticks(maximum);
        // For example, minimum 0, step 0.5 and maximum 10 give top 20; 3.2 becomes tick 6 and
        // reads back as 3.0.
        setRangeProperties(Math.min(ticks(value), top), 0, 0, top, getValueIsAdjusting());
    }

    public void setDoubleMinimum(Double minimum) {
        // Keeps the same double value, snapped to the new grid.
        double value = getDoubleValue();
        this.minimum = minimum;
        setDoubleValue(value);
    }

    public void setDoubleMaximum(Double maximum) {
        double value = getDoubleValue();
        this.maximum = maximum;
        setDoubleValue(value);
    }

    public void setStep(Double step) {
        double value = getDoubleValue();
        this.step = step;
        setDoubleValue(value);
    }

    private int ticks(double value) {
        return (int) Math.max(0, Math.min(Integer.MAX_VALUE, Math.round((value - minimum) / step)));
    }
}
