package it.caen.compass.view.utils;

/**
 * Lets a text field hold only an integer port number in [min, max] (or nothing).
 */
public class PortNumberDocumentFilter extends NumericDocumentFilter {

    private final int min;
    private final int max;

    public PortNumberDocumentFilter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    protected boolean accepts(String text) {
        if (text.isEmpty()) {
            return true;
        }
        if (!text.matches("\\d{1,9}")) {
            return false;
        }
        int port = Integer.parseInt(text);
        return port >= min && port <= max;
    }
}
