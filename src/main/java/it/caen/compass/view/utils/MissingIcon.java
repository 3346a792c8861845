/*
 * Paints a placeholder icon of fixed size: a white box with a black border and a red cross, inset
 * by a quarter of the shorter side.
 */
package it.caen.compass.view.utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

/**
 * Placeholder for an image that could not be loaded: a white box crossed in red.
 */
public class MissingIcon implements Icon {

    private final int width;
    private final int height;
    private final BasicStroke stroke;

    public MissingIcon() {
        // Defaults to 32 by 32 with a 4-pixel stroke.
        this(32, 32, 4f);
    }

    public MissingIcon(int width, int height, float strokeWidth) {
        this.width = width;
        this.height = height;
        this.stroke = new BasicStroke(strokeWidth);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Works on a copy so the colour and stroke changes don't reach the caller's Graphics; the
        // copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setColor(Color.WHITE);
        g2d.fillRect(x + 1, y + 1, width - 2, height - 2);
        g2d.setColor(Color.BLACK);
        g2d.drawRect(x + 1, y + 1, width - 2, height - 2);
        g2d.setColor(Color.RED);
        g2d.setStroke(stroke);
        // For 32 by 32, m is 8, so the lines run from (8,8) to (24,24) and from (8,24) to (24,8),
        // offset by x and y.
        int m = Math.min(width, height) / 4;
        g2d.drawLine(x + m, y + m, x + width - m, y + height - m);
        g2d.drawLine(x + m, y + height - m, x + width - m, y + m);
        g2d.dispose();
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public int getIconHeight() {
        return height;
    }
}
