/*
 * Fit function built from a descriptor, with one parameter for each descriptor parameter name, in
 * the same order. A NoFitFunctionDescriptor has no parameter names, so it yields an empty
 * parameter list.
 */
package it.caen.compass.model.fit;

import java.util.ArrayList;
import java.util.List;

/**
 * A fit function with one parameter for each parameter name of its descriptor.
 */
public class FitFunctionImpl implements FitFunction {

    private final FitFunctionDescriptor descriptor;
    private final List<FitFunctionParameter> parameters = new ArrayList<>();

    public FitFunctionImpl(FitFunctionDescriptor descriptor) {
        this.descriptor = descriptor;
        for (String name : descriptor.getParameterNames()) {
            parameters.add(new FitFunctionParameter(name));
        }
    }

    @Override
    public FitFunctionDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public List<FitFunctionParameter> getParameters() {
        // Returns the live list, so changes made through it change this function's parameters.
        return parameters;
    }
}
