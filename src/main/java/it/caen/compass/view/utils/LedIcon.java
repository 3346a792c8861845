/*
 * Paints a 14-pixel icon image once, at construction: a shaded disk in the given colour with a
 * darker rim.
 */
package it.caen.compass.view.utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * A round LED of the given colour, e.g. to show a board's state on its tab.
 */
public class LedIcon extends ImageIcon {

    private static final int SIZE = 14;

    public LedIcon(Color color) {
        super(paint(color));
    }

    private static Image paint(Color color) {
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // A radius of 7 centred near (4.7, 4.7) makes the disk brighter at the upper left and
        // fades it to the plain colour.
        g.setPaint(new RadialGradientPaint(SIZE / 3f, SIZE / 3f, SIZE / 2f,
                new float[]{0f, 1f}, new Color[]{ColorUtils.getBrighter(color), color}));
        g.fillOval(1, 1, SIZE - 2, SIZE - 2);
        g.setColor(ColorUtils.getDarker(color, .3f));
        // The outline reaches one pixel past its box, so a width of SIZE-3 ends the rim at pixel
        // 12.
        g.drawOval(1, 1, SIZE - 3, SIZE - 3);
        g.dispose();
        return image;
    }
}
