package it.caen.compass.wizard;

/**
 * A step of a wizard. Wizard steps are enums: their {@code ordinal()} is the
 * index of the step panel shown for them.
 */
public interface Step {

    /**
     * @return the index of this step in its wizard
     */
    int ordinal();
}
