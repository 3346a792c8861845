package it.caen.compass.model.fit;

import it.caen.compass.model.I18n;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A fit function the plotter knows: its name, as sent to the plotter, and its parameter names.
 */
public class FitFunctionDescriptor {

    private final String name;
    private final List<String> parameterNames;

    public FitFunctionDescriptor(String name, String... parameterNames) {
        this.name = name;
        this.parameterNames = Collections.unmodifiableList(Arrays.asList(parameterNames));
    }

    public String getName() {
        return name;
    }

    public List<String> getParameterNames() {
        return parameterNames;
    }

    @Override
    public String toString() {
        return I18n.getString("fit.function." + name, name);
    }
}
