package it.caen.compass.wizard;

import it.caen.compass.controller.LocaleController;
import it.caen.compass.view.utils.MissingIcon;

import java.awt.Font;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Panel showing the content of a wizard step.
 */
public class StepPanel extends JPanel {

    private static final Logger LOG = Logger.getLogger(StepPanel.class.getName());

    /**
     * @param fileName image file name under images/
     * @return the image, or a missing icon if it cannot be read
     */
    protected Icon getIcon(String fileName) {
        try {
            return new ImageIcon(ImageIO.read(ClassLoader.getSystemResourceAsStream("images/" + fileName))); //NOI18N
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "missing icon " + fileName, ex); //NOI18N
            return new MissingIcon();
        }
    }

    /**
     * @return a label for a step text above its picture, in the locale font if one is set
     */
    protected JLabel createTextLabel() {
        JLabel label = new JLabel();
        Font font = label.getFont().deriveFont(20f);
        if (LocaleController.fontName() != null) {
            font = new Font(LocaleController.fontName(), font.getStyle(), font.getSize());
        }
        label.setFont(font);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setHorizontalTextPosition(SwingConstants.CENTER);
        label.setVerticalTextPosition(SwingConstants.TOP);
        return label;
    }
}
