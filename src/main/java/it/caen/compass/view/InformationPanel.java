package it.caen.compass.view;

import it.caen.compass.CompassApp;
import it.caen.compass.model.I18n;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class InformationPanel extends JPanel {

    private boolean regionIndia = false;

    public InformationPanel() {
        // a compass.laf marker file selects the regional branding
        File regionalFile = new File("compass.laf");
        // This location sits under the user's home folder, so the flag is set if either this file
        // or the working-directory file exists.
        File regionalFileSnap = new File(System.getProperty("user.home") + "/snap/compass/common/compass.laf");
        if (regionalFile.exists() || regionalFileSnap.exists()) {
            regionIndia = true;
        }
        init();
    }

    private void init() {

        setLayout(new BorderLayout());
        ImageIcon icon = new ImageIcon(loadImage());
        JLabel logo = new JLabel(icon);
        logo.setBorder(BorderFactory.createEmptyBorder(25, 25, 25, 25));
        this.add(logo, BorderLayout.NORTH);

        JPanel center = new JPanel();
        center.setBorder(BorderFactory.createEmptyBorder(25, 25, 25, 25));
        center.setLayout(new GridBagLayout());
        this.add(center, BorderLayout.CENTER);

        // The localized strings are format patterns, and String.format fills their placeholder
        // with the version or build value.
        JLabel jlVersion = new JLabel(String.format(I18n.getString("view.information.version"), CompassApp.getInstance().getModel().getVersion()));
        JLabel jlBuild = new JLabel(String.format(I18n.getString("view.information.build"), CompassApp.getInstance().getModel().getBuildNumber()));
        JLabel jlCopyright = regionIndia ? new JLabel(I18n.getString("view.information.copyright.in")) : new JLabel(I18n.getString("view.information.copyright"));

        Font font = new Font("Arial Unicode MS", Font.PLAIN, 12);
        jlVersion.setFont(font);
        jlBuild.setFont(font);
        jlCopyright.setFont(font);

        // The grid below centers each label through the default center anchor of its constraints.
        jlVersion.setAlignmentX(0.5f);
        jlCopyright.setAlignmentX(0.5f);

        // One shared constraints object is used for all three labels: gridx 0 with a RELATIVE
        // gridy puts each added label in the next row of a single column, and equal weights spread
        // the spare space evenly among the rows.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.weightx = 1.0d;
        gbc.weighty = 1.0d;

        center.add(jlVersion, gbc);
        center.add(jlBuild, gbc);
        center.add(jlCopyright, gbc);

    }

    /**
     * Picks the splash resource by regionIndia, reads it and redraws it at half size with quality
     * hints; for example, a 1280x640 source gives a 640x320 image, with integer division dropping
     * odd pixels.
     */
    private BufferedImage loadImage() {

        URL url = regionIndia ? ClassLoader.getSystemClassLoader().getResource("images/splash_caen_india.png") : ClassLoader.getSystemClassLoader().getResource("images/splash.png");

        BufferedImage image;
        try {
            BufferedImage source = ImageIO.read(url);
            int w = source.getWidth() / 2;
            int h = source.getHeight() / 2;
            image = new BufferedImage(w, h, source.getType());
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(source, 0, 0, w, h, null);
            g.dispose();
        } catch (Exception ex) {
            Logger.getLogger(InformationPanel.class.getName()).log(Level.SEVERE, null, ex);
            image = new BufferedImage(640, 320, BufferedImage.TYPE_INT_ARGB);
        }
        return image;
    }

}
