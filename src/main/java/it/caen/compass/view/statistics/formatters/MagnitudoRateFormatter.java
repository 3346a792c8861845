/*
 * Formats a rate as a three-decimal number followed by an SI prefix and the unit tag given at
 * construction, choosing the prefix from the value's base-10 logarithm in steps of three decades.
 */
package it.caen.compass.view.statistics.formatters;

public class MagnitudoRateFormatter implements RateFormatter {

    private final String tag;

    public MagnitudoRateFormatter(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public String format(double value) {
        // Zero is handled before the logarithm because log10(0) is negative infinity, which would
        // otherwise select the pico branch.
        if(value == 0) {
            return String.format("0 %s", getTag());
        }

        // Example: 0.0042 gives m ≈ -2.38, which skips the earlier branches and reaches the milli
        // branch, printing "4.200 m" plus the tag with the default locale's decimal separator;
        // exactly 1000 gives m = 3 and prints "1.000 k".
        double m = Math.log10(value);
        if(m < -9) {
            return String.format("%.3f p%s", value * 1E12, getTag());
        }
        if(m < -6) {
            return String.format("%.3f n%s", value * 1E9, getTag());
        }
        if(m < -3) {
            return String.format("%.3f µ%s", value * 1E6, getTag());
        }
        if(m < 0) {
            return String.format("%.3f m%s", value * 1E3, getTag());
        }

        if(m < 3) {
            return String.format("%.3f %s", value, getTag());
        }

        if(m < 6) {
            return String.format("%.3f k%s", value * 1E-3, getTag());
        }
        if(m < 9) {
            return String.format("%.3f M%s", value * 1E-6, getTag());
        }
        if(m < 12) {
            return String.format("%.3f G%s", value * 1E-9, getTag());
        }
        return String.format("%.3f T%s", value * 1E-12, getTag());
    }

}
