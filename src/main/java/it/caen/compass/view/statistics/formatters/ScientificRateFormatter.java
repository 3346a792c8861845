/*
 * Formats a rate in hertz in scientific notation with three decimals.
 */
package it.caen.compass.view.statistics.formatters;

public class ScientificRateFormatter implements RateFormatter {

    @Override
    public String format(double hz) {
        return String.format("%.3e Hz", hz);
    }

}
