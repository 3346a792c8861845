package it.caen.compass.model.fit;

import java.util.List;

/**
 * A fit function chosen by the user with its parameter settings.
 */
public interface FitFunction {

    FitFunctionDescriptor getDescriptor();

    List<FitFunctionParameter> getParameters();
}
