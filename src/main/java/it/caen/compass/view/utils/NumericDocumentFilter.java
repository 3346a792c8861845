/*
 * Checks each edit of a text field against the full text it would produce and drops edits that
 * fail. Inserts and removals are turned into replacements, so the check lives in one place.
 */
package it.caen.compass.view.utils;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * Lets a text field hold only a non-negative decimal number (or nothing).
 */
public class NumericDocumentFilter extends DocumentFilter {

    /**
     * Whether the whole text the field would hold after an edit is acceptable.
     */
    protected boolean accepts(String text) {
        // Accepts "", ".", "12." and "3.5" but rejects "-1" and "1.2.3"; subclasses override this
        // method to narrow the rule.
        return text.matches("\\d*\\.?\\d*");
    }

    @Override
    public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
            throws BadLocationException {
        replace(fb, offset, 0, string, attr);
    }

    @Override
    public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
        replace(fb, offset, length, "", null);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
            throws BadLocationException {
        Document doc = fb.getDocument();
        String current = doc.getText(0, doc.getLength());
        // For example, inserting "." at offset 1 into "12" gives "1.2".
        String result = current.substring(0, offset) + (text == null ? "" : text)
                + current.substring(offset + length);
        // A rejected edit leaves the text unchanged and raises no error.
        if (accepts(result)) {
            super.replace(fb, offset, length, text, attrs);
        }
    }
}
