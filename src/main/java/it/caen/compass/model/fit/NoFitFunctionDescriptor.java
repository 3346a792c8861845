package it.caen.compass.model.fit;

/**
 * The "no function" choice: selecting it removes the fit function.
 */
public class NoFitFunctionDescriptor extends FitFunctionDescriptor {

    public NoFitFunctionDescriptor() {
        super("none");
    }
}
