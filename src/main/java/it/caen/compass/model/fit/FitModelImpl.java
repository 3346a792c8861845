/*
 * Holds the fit request and keeps its two nested ranges in order, so that minimum <= from <= to <=
 * maximum always holds. Each range setter checks the new value against its neighbours before
 * storing it. A refused value throws IllegalArgumentException, leaves the fields unchanged and
 * fires no event. An accepted value is notified through the inherited property change support. The
 * step and the function setters accept any value, null included.
 */
package it.caen.compass.model.fit;

import it.caen.compass.model.AbstractModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Fit model offering the plotter's (ROOT) predefined functions. Every range,
 * minimum to maximum and from to to, must not be reversed, and [from, to] must
 * lie inside [minimum, maximum].
 */
public class FitModelImpl extends AbstractModel implements FitModel {

    /**
     * Background choices in the plotter's naming; each descriptor lists the function's parameter
     * names, so pol2 has three coefficients.
     */
    private static final List<FitFunctionDescriptor> BACKGROUND_FUNCTIONS = Collections.unmodifiableList(Arrays.asList(
            new FitFunctionDescriptor("pol0", "p0"), //NOI18N
            new FitFunctionDescriptor("pol1", "p0", "p1"), //NOI18N
            new FitFunctionDescriptor("pol2", "p0", "p1", "p2"), //NOI18N
            new FitFunctionDescriptor("expo", "Constant", "Slope"))); //NOI18N

    /**
     * A single peak shape is offered.
     */
    private static final List<FitFunctionDescriptor> PEAK_FUNCTIONS = Collections.singletonList(
            new FitFunctionDescriptor("gaus", "Constant", "Mean", "Sigma")); //NOI18N

    private Double minimum;
    private Double maximum;
    private Double step;
    private Double from;
    private Double to;
    private FitFunction backgroundFitFunction;
    private FitFunction peakFitFunction;

    public FitModelImpl() {
        // Starts with range [0, 1] and step 1, so the fit range is also [0, 1].
        this(0d, 1d, 1d);
    }

    /**
     * The fit range starts as the whole spectrum range.
     * @param minimum spectrum range minimum
     * @param maximum spectrum range maximum
     * @param step range step
     */
    public FitModelImpl(Double minimum, Double maximum, Double step) {
        // Checked before any field is set, so a reversed range throws on an object that is never
        // built.
        checkRange(minimum, maximum);
        this.minimum = minimum;
        this.maximum = maximum;
        this.step = step;
        this.from = minimum;
        this.to = maximum;
    }

    private static void checkRange(Double min, Double max) {
        // Only a strict reversal fails, so a zero-width range such as [5, 5] is allowed.
        if (min > max) {
            throw new IllegalArgumentException("reversed range " + min + " > " + max); //NOI18N
        }
    }

    @Override
    public Double getMinimum() {
        return minimum;
    }

    @Override
    public void setMinimum(Double minimum) {
        // With minimum 0, from 2, to 8 and maximum 10, setMinimum(3) throws because 3 > from.
        checkRange(minimum, maximum);
        checkRange(minimum, from);
        final Double old = this.minimum;
        this.minimum = minimum;
        // PropertyChangeSupport skips the event when old and new are equal and non-null, so
        // setting the same value notifies no one.
        firePropertyChange(PROP_MINIMUM, old, minimum);
    }

    @Override
    public Double getMaximum() {
        return maximum;
    }

    @Override
    public void setMaximum(Double maximum) {
        checkRange(minimum, maximum);
        // Lowering maximum below to throws; to is not clamped to the new maximum.
        checkRange(to, maximum);
        final Double old = this.maximum;
        this.maximum = maximum;
        firePropertyChange(PROP_MAXIMUM, old, maximum);
    }

    @Override
    public void setStep(Double step) {
        final Double old = this.step;
        this.step = step;
        firePropertyChange(PROP_STEP, old, step);
    }

    @Override
    public Double getFrom() {
        return from;
    }

    @Override
    public void setFrom(Double from) {
        // To move [2, 8] to [9, 12], call setTo(12) before setFrom(9), because setFrom(9) alone
        // fails against to 8.
        checkRange(minimum, from);
        checkRange(from, to);
        final Double old = this.from;
        this.from = from;
        firePropertyChange(PROP_FROM, old, from);
    }

    @Override
    public Double getTo() {
        return to;
    }

    @Override
    public void setTo(Double to) {
        checkRange(from, to);
        checkRange(to, maximum);
        final Double old = this.to;
        this.to = to;
        firePropertyChange(PROP_TO, old, to);
    }

    @Override
    public FitFunction getBackgroundFitFunction() {
        return backgroundFitFunction;
    }

    @Override
    public void setBackgroundFitFunction(FitFunction function) {
        final FitFunction old = backgroundFitFunction;
        backgroundFitFunction = function;
        firePropertyChange(PROP_BACKGROUND_FIT_FUNCTION, old, function);
    }

    @Override
    public FitFunction getPeakFitFunction() {
        return peakFitFunction;
    }

    @Override
    public void setPeakFitFunction(FitFunction function) {
        final FitFunction old = peakFitFunction;
        peakFitFunction = function;
        firePropertyChange(PROP_PEAK_FIT_FUNCTION, old, function);
    }

    @Override
    public List<FitFunctionDescriptor> getBackgroundFitFunctionDescriptors() {
        // Returns the shared unmodifiable list, so callers cannot change the offered functions.
        return BACKGROUND_FUNCTIONS;
    }

    @Override
    public List<FitFunctionDescriptor> getPeakFitFunctionDescriptors() {
        return PEAK_FUNCTIONS;
    }
}
