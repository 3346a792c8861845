package it.caen.compass.view.statistics.formatters;

/**
 * Format rates into readable strings.
 */
public interface RateFormatter {
    String format(double value);
}
