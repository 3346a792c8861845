package it.caen.compass.view.utils;

import java.awt.Color;

/**
 * Utility methods for {@link java.awt.Color} objects.
 */
public class ColorUtils {

    /**
     * Returns a darker color corresponding to the parameter.
     * 
     * @param originalColor
     *            Original Color
     * @param lightnessDifference
     *            A coefficient between 0.0 and 1.0; it controls the lightness drop.
     * @return The darker variant of the Color parameter.
     */
    public static Color getDarker(Color originalColor, float lightnessDifference) {
        float[] buffer = new float[3];
        Color.RGBtoHSB(originalColor.getRed(), originalColor.getGreen(), originalColor.getBlue(), buffer);
        buffer[2] = (buffer[2] - lightnessDifference < 0.0f) ? 0.0f : buffer[2] - lightnessDifference;
        return Color.getHSBColor(buffer[0], buffer[1], buffer[2]);
    }

    /**
     * Returns a darker color corresponding to the parameter.
     * 
     * @param original
     *            Original Color
     * @return The darker variant of the Color parameter.
     */
    public static Color getDarker(Color original) {
        return getDarker(original, 0.5f);
    }

    /**
     * Returns a lighter color corresponding to the parameter.
     * 
     * @param originalColor
     *            Original Color
     * @param lightnessDifference
     *            A coefficient between 0.0 and 1.0; it controls the lightness bump.
     * @return The lighter variant of the Color parameter.
     */
    public static Color getBrighter(Color originalColor, float lightnessDifference) {
        float[] buffer = new float[3];
        Color.RGBtoHSB(originalColor.getRed(), originalColor.getGreen(), originalColor.getBlue(), buffer);
        buffer[2] = (buffer[2] + lightnessDifference > 1.0f) ? 1.0f : buffer[2] + lightnessDifference;
        return Color.getHSBColor(buffer[0], buffer[1], buffer[2]);
    }

    /**
     * Returns a lighter color corresponding to the parameter.
     * 
     * @param original
     *            Original Color
     * @return The lighter variant of the Color parameter.
     */
    public static Color getBrighter(Color original) {
        return getBrighter(original, 0.5f);
    }

    /**
     * Inverts the given {@code originalColor} hue.
     * 
     * @param originalColor
     *            The given original color.
     * @return A new color having an opposite hue.
     */
    public static Color invert(Color originalColor) {
        float[] buffer = new float[3];
        Color.RGBtoHSB(originalColor.getRed(), originalColor.getGreen(), originalColor.getBlue(), buffer);
        buffer[0] = (buffer[0] + 0.5f > 1.0f) ? buffer[0] - 0.5f : buffer[0] + 0.5f;

        return Color.getHSBColor(buffer[0], buffer[1], buffer[2]);
    }

    /**
     * @param color
     *            The given {@link Color}
     * @return {@code true} if the given {@code color} has low brightness. Returns {@code false}
     *         otherwise.
     */
    public static boolean isDark(Color color) {
        float[] buffer = new float[3];
        Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), buffer);
        return buffer[2] < 0.5f;
    }

    public static Color alpha(Color c, float alpha) {
        float[] buffer = new float[3];
        c.getColorComponents(buffer);
        return new Color(buffer[0], buffer[1], buffer[2], alpha);
    }

    /**
     * @param originalColor
     *            Original color.
     * @return Returns a {@link Color} whose brightness is shifted by half of the range, wrapping
     *         around. If the original {@code color} has low brightness, the result feels
     *         brighter than the given one, and vice versa.
     */
    public static Color contrast(Color originalColor) {
        float[] buffer = new float[3];
        Color.RGBtoHSB(originalColor.getRed(), originalColor.getGreen(), originalColor.getBlue(), buffer);
        buffer[2] = (buffer[2] + 0.5f) % 1.0f;
        return Color.getHSBColor(buffer[0], buffer[1], buffer[2]);
    }

    /**
     * Get a variant of the given {@code color}.
     * 
     * @param color
     *            Original color.
     * @param amount
     *            Amount.
     * @return The variant of the given {@code color}.
     */
    public static Color grayed(Color color, float amount) {
        if (isDark(color))
            return getBrighter(color, amount);
        else
            return getDarker(color, amount);
    }
}
