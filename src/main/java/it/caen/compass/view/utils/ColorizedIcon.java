/*
 * Shows a recolored version of an icon or image: at construction the source is passed once through
 * ImageUtils.dye and the result is kept as an ImageIcon, to which painting and size queries are
 * delegated, so the color is fixed for the icon's lifetime.
 */
package it.caen.compass.view.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ColorizedIcon implements Icon {
    private final Icon delegate;

    public ColorizedIcon(Icon delegate, Color color) {
        // An Icon source is first rendered into an image, then takes the same path as the
        // BufferedImage constructor.
        this.delegate = dye(delegate, color);
    }

    public ColorizedIcon(BufferedImage image, Color color) {
        this.delegate = dye(image, color);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        delegate.paintIcon(c, g, x, y);
    }

    @Override
    public int getIconWidth() {
        return delegate.getIconWidth();
    }

    @Override
    public int getIconHeight() {
        return delegate.getIconHeight();
    }

    private Icon dye(Icon delegate, Color color) {
        // The buffer matches the icon's own size and uses ARGB so transparent areas stay
        // transparent; a width or height of zero makes BufferedImage throw
        // IllegalArgumentException.
        BufferedImage original = new BufferedImage(
                delegate.getIconWidth(), delegate.getIconHeight(),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = original.createGraphics();
        delegate.paintIcon(null, g, 0, 0);
        // The graphics context is released before the buffer is recolored.
        g.dispose();

        return dye(original, color);
    }

    private Icon dye(BufferedImage original, Color color) {
        return new ImageIcon(ImageUtils.dye(original, color));
    }
}
