/*
 * Draws a register as one row of 32 bit columns, bit 31 on the left, with each functionality shown
 * as one labelled box across its columns. paintComponent walks the columns, asks getFunctionality
 * which functionality claims each bit, and stretches the box over the width that functionality
 * reports. setRegister publishes the register as the "register" client property, and the
 * constructor's listener turns that change event into a repaint.
 */
package it.caen.compass.view.registers;

import it.caen.compass.model.registers.Functionality;
import it.caen.compass.model.registers.IndividualRegisterImpl;
import it.caen.compass.model.registers.Register;
import it.caen.compass.model.registers.RegisterType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class RegisterFunctionalitiesView extends JComponent {

    private static final int BIT_COUNT = 32;

    /**
     * May be null; then no functionality boxes are drawn, only the outer border.
     */
    private Register register;

    public RegisterFunctionalitiesView() {
        this(null);
    }

    public RegisterFunctionalitiesView(Register register) {
        this.register = register;

        this.addPropertyChangeListener("register", (PropertyChangeEvent pce) -> { repaint(); });

        setMinimumSize(new Dimension(769, 25));
        setPreferredSize(new Dimension(769, 25));
    }

    public Register getRegister() {
        return register;
    }

    public void setRegister(Register register) {
        this.register = register;
        // putClientProperty fires the "register" change event only when the value differs, so
        // setting the same register again does not repaint.
        putClientProperty("register", register);
    }

    @Override
    protected void paintComponent(Graphics g) {
        int w = this.getWidth();
        int h = this.getHeight();

        if ( (w == 0) || (h == 0) ) {
            //Nothing to do!
            return;
        }

        Graphics2D g2 = (Graphics2D)g.create();

        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        g2.setBackground(Color.WHITE);
        g2.clearRect(0, 0, w, h);

        g2.setColor(Color.black);
        g2.drawRect(0, 0, w-1, h-1);

        int cellh = h, cellX = 0, cellw, y = 0;

        int[] columnWidths = this.getColumnWidths();

        for (int i = 0; i < columnWidths.length; i++) {

            // Column i shows bit 31 - i.
            int cellIndex = columnWidths.length - i - 1;
            String str;
            Functionality f = getFunctionality(cellIndex);

            // A bit that no functionality claims stays an empty gap of that column's width.
            if (f == null) {
                cellX += columnWidths[i];
                continue;
            }
            else {
                str = f.getName();
                int cellCount = f.getWidth(); // number of cells
                cellw = 0;

                // Add width of all cells before composing the final width
                for (int c = 0; c < cellCount; c++) {
                    cellw += getColumnWidths()[i + c];
                }
                // Skip the remaining spanned columns; the loop's own increment moves past the last
                // one.
                i += cellCount - 1;

                g2.drawRect(cellX, y*cellh, cellw, cellh);
                Rectangle2D bounds = g2.getFontMetrics().getStringBounds(str, g);
                g2.drawString(str, cellX + (int)(cellw / 2.0 - bounds.getWidth() / 2), (int) (cellh / 2 + bounds.getHeight() / 2.0));

                cellX += cellw;
            }

        }

        g2.dispose();
    }

    /**
     * Each column gets the remaining pixels divided by the remaining columns, so widths differ by
     * at most one and sum exactly to the width: 769 pixels give 24 to each of the first 31 columns
     * and 25 to the last.
     */
    private int[] getColumnWidths() {
        int[] widths = new int[BIT_COUNT];
        int w = getWidth();
        for (int i = 0; i < widths.length; i++) {
            widths[i] = w / (BIT_COUNT - i);
            w -= widths[i];
        }
        return widths;
    }

    private Functionality getFunctionality(int index) {

        if (register == null) {
            return null;
        }

        Set<Functionality> functionalities = register.getFunctionalities();

        // With no functionalities defined, one entry named after the register type with every mask
        // bit set is returned, so any bit matches it.
        if (functionalities.isEmpty()) {
            //try to add all width to single functionality
            return new Functionality(register.getType().name(), -1); // mask -1 covers all bits
        }

        // The first functionality whose mask has the bit wins, in set iteration order.
        for (Functionality f : functionalities) {
            if ((f.getMask() & (1 << index)) != 0) {
                return f;
            }
        }

        return null;
    }

    public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        Register reg = new IndividualRegisterImpl(RegisterType.BOARD_CONFIGURATION, 0x8000);

        // Bits 11 to 15 match none of these masks and show as a gap.
        reg.add(new Functionality("AAAAA", 0x00FF0000));
        reg.add(new Functionality("BBB", 0x000007FF));
        reg.add(new Functionality("CC", 0xFF000000));

        RegisterFunctionalitiesView rv = new RegisterFunctionalitiesView(reg);

        frame.getContentPane().add(rv);

        SwingUtilities.invokeLater(() -> {
            frame.pack();
            frame.setVisible(true);
        });
    }
}
