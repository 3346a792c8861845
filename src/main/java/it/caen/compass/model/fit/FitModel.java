package it.caen.compass.model.fit;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * Fit request edited in the fit panel: the fit range [from, to] inside the
 * spectrum range [minimum, maximum], and the background and peak functions.
 * Setters refusing a value throw IllegalArgumentException.
 */
public interface FitModel {

    String PROP_MINIMUM = "minimum";
    String PROP_MAXIMUM = "maximum";
    String PROP_STEP = "step";
    String PROP_FROM = "from";
    String PROP_TO = "to";
    String PROP_BACKGROUND_FIT_FUNCTION = "backgroundFitFunction";
    String PROP_PEAK_FIT_FUNCTION = "peakFitFunction";

    Double getMinimum();

    void setMinimum(Double minimum);

    Double getMaximum();

    void setMaximum(Double maximum);

    void setStep(Double step);

    Double getFrom();

    void setFrom(Double from);

    Double getTo();

    void setTo(Double to);

    FitFunction getBackgroundFitFunction();

    /**
     * @param function the background function, null for none
     */
    void setBackgroundFitFunction(FitFunction function);

    FitFunction getPeakFitFunction();

    /**
     * @param function the peak function, null for none
     */
    void setPeakFitFunction(FitFunction function);

    List<FitFunctionDescriptor> getBackgroundFitFunctionDescriptors();

    List<FitFunctionDescriptor> getPeakFitFunctionDescriptors();

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}
