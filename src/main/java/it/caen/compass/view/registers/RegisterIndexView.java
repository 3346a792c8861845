/*
 * Draws the column header for a 32-bit register: one box per bit, labelled b31 on the left down to
 * b0 on the right. Column widths follow the same splitting rule as RegisterFunctionalitiesView and
 * the preferred size matches it, so at equal widths the labels line up with the functionality
 * boxes.
 */
package it.caen.compass.view.registers;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class RegisterIndexView extends JComponent {

    private static final int BIT_COUNT = 32;

    public RegisterIndexView() {

        setMinimumSize(new Dimension(769, 25));
        setPreferredSize(new Dimension(769, 25));

        // A 10-point font keeps labels such as b31 inside columns about 24 pixels wide at the
        // preferred size.
        setFont(Font.decode("HELVETICA-PLAIN-10"));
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

        int cellh = h, cellX = 0, cellw = 0, y = 0;

        int[] columnWidths = this.getColumnWidths();

        for (int i = 0; i < columnWidths.length; i++) {

            // Column i is labelled with bit 31 - i.
            int cellIndex = columnWidths.length - i - 1;
            String str = "b".concat(Integer.toString(cellIndex));
            cellw = getColumnWidths()[i];

            // y stays 0, so every box fills the full height.
            g2.drawRect(cellX, y*cellh, cellw, cellh);
            Rectangle2D bounds = g2.getFontMetrics().getStringBounds(str, g);
            // Centers the label horizontally, with the baseline half the text height below the
            // middle.
            g2.drawString(str, cellX + (int)(cellw / 2.0 - bounds.getWidth() / 2), (int) (cellh / 2.0 + bounds.getHeight() / 2));

            cellX += cellw;
        }

        g2.dispose();
    }

    //<editor-fold defaultstate="collapsed" desc="Component magic">
    
    private int[] getColumnWidths() {
        // Remaining pixels are divided among the remaining columns so the widths sum exactly to
        // the component width.
        int[] widths = new int[BIT_COUNT];
        int w = getWidth();
        for (int i = 0; i < widths.length; i++) {
            widths[i] = w / (BIT_COUNT - i);
            w -= widths[i];
        }
        return widths;
    }
    
    //</editor-fold>

    public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        RegisterIndexView rv = new RegisterIndexView();

        frame.getContentPane().add(rv);

        SwingUtilities.invokeLater(() -> {
            frame.pack();
            frame.setVisible(true);
        });
    }

}
