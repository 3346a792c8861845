/*
 * Recolours an image into a single colour while keeping its shape and transparency.
 */
package it.caen.compass.view.utils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Utility methods for images.
 */
public class ImageUtils {

    /**
     * Paints an image in one colour, keeping its transparency.
     */
    public static Image dye(BufferedImage image, Color color) {
        BufferedImage dyed = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = dyed.createGraphics();
        g.drawImage(image, 0, 0, null);
        // SrcAtop draws the fill only where the copied image has alpha and keeps that alpha, so
        // transparent pixels stay transparent.
        g.setComposite(AlphaComposite.SrcAtop);
        g.setColor(color);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        return dyed;
    }
}
