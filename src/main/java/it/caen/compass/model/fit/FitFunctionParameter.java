/*
 * Mutable settings of one named fit parameter. The name is fixed at construction, and every other
 * field changes only through its setter.
 */
package it.caen.compass.model.fit;

/**
 * A fit function parameter: its value (initial guess), step, and whether it is
 * fixed or bounded to [from, to].
 */
public class FitFunctionParameter {

    private final String name;
    /**
     * Flags start false and numbers start at 0 until set. Nothing here requires from to be at most
     * to, value to lie inside the range, or fixed to exclude bounded.
     */
    private boolean fixed;
    private boolean bounded;
    private double from;
    private double to;
    private double step;
    private double value;

    public FitFunctionParameter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public boolean isBounded() {
        return bounded;
    }

    public void setBounded(boolean bounded) {
        this.bounded = bounded;
    }

    public double getFrom() {
        return from;
    }

    public void setFrom(double from) {
        this.from = from;
    }

    public double getTo() {
        return to;
    }

    public void setTo(double to) {
        this.to = to;
    }

    public double getStep() {
        return step;
    }

    public void setStep(double step) {
        this.step = step;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
