/*
 * Applies and saves the Swing look and feel for the application's view. setLookAndFeel maps a Laf
 * value to one of four initializers: the platform look, Nimbus with custom colors, Synth loaded
 * from an XML skin resource, or a JTattoo class loaded by name through reflection. It then writes
 * the value's name to the model's preferences under PREF_LOOKANDFEEL. At startup,
 * loadLookAndFeelFromPreferences restores that choice, or falls back to the system look on Windows
 * and Nimbus elsewhere. openLookAndFeelChangeDialog lets the user pick a look and refreshes the
 * main frame.
 */
package it.caen.compass.controller;

import it.caen.compass.CompassApp;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.I18n;
import it.caen.compass.view.CompassView;

import java.awt.Color;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.ParseException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;
import javax.swing.plaf.synth.SynthLookAndFeel;

public class LookAndFeelController {

    /**
     * Constant names are the values stored in preferences and read back with valueOf, so renaming
     * a constant makes an older stored name fail to load.
     */
    public static enum Laf {

        NIMBUS,
        SYSTEM,
        SYNTH,
        ACRYL,
        AERO,
        ALUMINIUM,
        BERNSTEIN,
        FAST,
        GRAPHITE,
        HIFI,
        LUNA,
        MCWIN,
        MINT,
        NOIRE,
        SMART,
        TEXTURE
    };
    private static final Logger LOG = Logger.getLogger(LookAndFeelController.class.getName());
    /**
     * The view provides both the model's preferences and the main frame to refresh.
     */
    private final CompassView view;

    public LookAndFeelController(CompassView view) {
        this.view = view;
    }

    public void loadLookAndFeelFromPreferences() {
        //try to load look and feel
        java.util.prefs.Preferences prefs = view.getModel().getPreferences();
        // A null default separates "never chosen" from a stored choice, which decides whether the
        // OS fallback below is used.
        String stored = prefs.get(CompassModel.PREF_LOOKANDFEEL, null);
        try {
            // For example, "Windows 10" lowercases to "windows 10", which contains "win" and
            // selects SYSTEM.
            String os = System.getProperty("os.name").toLowerCase();
            if (stored != null) {
                // valueOf throws IllegalArgumentException for an unknown stored name. The catch
                // below prints it, so no look is applied and Swing keeps its current default.
                setLookAndFeel(Laf.valueOf(stored));
            } else if (os.contains("win")) {
                setLookAndFeel(Laf.SYSTEM);
            } else {
                setLookAndFeel(Laf.NIMBUS);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void openLookAndFeelChangeDialog() {
        //load current laf
        java.util.prefs.Preferences prefs = view.getModel().getPreferences();
        Laf selected;
        try {
            // Unlike startup, the default here is SYSTEM on every OS. It only sets the initial
            // selection in the dialog.
            selected = Laf.valueOf(prefs.get(CompassModel.PREF_LOOKANDFEEL, Laf.SYSTEM.name()));
        } catch (Exception ex) {
            LOG.log(Level.FINER, "Default laf loading error", ex);
            selected = Laf.SYSTEM;
        }

        //show a laf selector dialog
        Laf laf = (Laf) JOptionPane.showInputDialog(null,
                I18n.getString("view.actions.lookandfeel.name", "Please, select a skin"),
                I18n.getString("view.actions.lookandfeel.name", "Skin"),
                JOptionPane.PLAIN_MESSAGE,
                null,
                Laf.values(),
                selected);

        // showInputDialog returns null when the user cancels or closes the dialog, so nothing is
        // applied or stored.
        if (laf == null) {
            return;
        }
        setLookAndFeel(laf);

        //update main frame
        JFrame frame = view.getMainFrame();
        // Existing components keep their old UI delegates until the tree is updated. pack then
        // resizes the frame, because the new look can change preferred sizes.
        SwingUtilities.updateComponentTreeUI(frame);
        frame.pack();
    }

    /**
     * Sets the application look and feel and stores it in the preferences
     *
     * @param laf the look and feel to apply
     */
    public void setLookAndFeel(Laf laf) {
        // NIMBUS and any value not matched above both fall through to the Nimbus initializer.
        switch (laf) {
            case SYSTEM:
                initSystemLookAndFeel();
                break;
            case SYNTH:
                initSynthLookAndFeel();
                break;
            case ACRYL:
                initJTattooLookAndFeel("com.jtattoo.plaf.acryl.AcrylLookAndFeel");
                break;
            case AERO:
                initJTattooLookAndFeel("com.jtattoo.plaf.aero.AeroLookAndFeel");
                break;
            case ALUMINIUM:
                initJTattooLookAndFeel("com.jtattoo.plaf.aluminium.AluminiumLookAndFeel");
                break;
            case BERNSTEIN:
                initJTattooLookAndFeel("com.jtattoo.plaf.bernstein.BernsteinLookAndFeel");
                break;
            case FAST:
                initJTattooLookAndFeel("com.jtattoo.plaf.fast.FastLookAndFeel");
                break;
            case GRAPHITE:
                initJTattooLookAndFeel("com.jtattoo.plaf.graphite.GraphiteLookAndFeel");
                break;
            case HIFI:
                initJTattooLookAndFeel("com.jtattoo.plaf.hifi.HiFiLookAndFeel");
                break;
            case LUNA:
                initJTattooLookAndFeel("com.jtattoo.plaf.luna.LunaLookAndFeel");
                break;
            case MCWIN:
                initJTattooLookAndFeel("com.jtattoo.plaf.mcwin.McWinLookAndFeel");
                break;
            case MINT:
                initJTattooLookAndFeel("com.jtattoo.plaf.mint.MintLookAndFeel");
                break;
            case NOIRE:
                initJTattooLookAndFeel("com.jtattoo.plaf.noire.NoireLookAndFeel");
                break;
            case SMART:
                initJTattooLookAndFeel("com.jtattoo.plaf.smart.SmartLookAndFeel");
                break;
            case TEXTURE:
                initJTattooLookAndFeel("com.jtattoo.plaf.texture.TextureLookAndFeel");
                break;
            case NIMBUS:
            default: {
                initNimbusLookAndFeel();
            }
        }
        //store laf
        java.util.prefs.Preferences prefs = view.getModel().getPreferences();
        // The name is stored even when the initializer logged a failure, because each initializer
        // catches its own exceptions and returns normally.
        prefs.put(CompassModel.PREF_LOOKANDFEEL, laf.name());
    }

    /**
     * Initializes application with the system laf
     */
    private static void initSystemLookAndFeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException | InstantiationException
                 | IllegalAccessException | UnsupportedLookAndFeelException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Initializes application with the nimbus laf
     */
    private static void initNimbusLookAndFeel() {
        // The color overrides go into this instance's defaults before it is installed, so they
        // take effect with it.
        NimbusLookAndFeel laf = new NimbusLookAndFeel();
        //customize nimbus colors
        UIDefaults def = laf.getDefaults();
        def.put("nimbusSelectionBackground", new Color(0x73A4D1));
        def.put("nimbusBlueGrey", new Color(0xCCCCCF));
        def.put("nimbusFocus", new Color(0x0099FF));
        def.put("control", new Color(0xf0f0f6));
        //set laf
        try {
            UIManager.setLookAndFeel(laf);
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Exception setting l&f", e);
        }
    }

    /**
     * Initializes application with the synth white laf
     */
    private static void initSynthLookAndFeel() {
        SynthLookAndFeel lookAndFeel = new SynthLookAndFeel();
        // The path is resolved from the classpath root. If the resource is missing, the method
        // returns quietly and the current look stays.
        URL url = CompassApp.class.getResource("/skin/white/white.xml");
        if (url == null) {
            return;
        }
        try {
            // A parse or read error is logged, and the method returns without installing a partly
            // loaded Synth look.
            lookAndFeel.load(url);
        } catch (ParseException | IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
            return;
        }
        try {
            UIManager.setLookAndFeel(lookAndFeel);
        } catch (UnsupportedLookAndFeelException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Loads a JTattoo look and feel (using a string)
     */
    private void initJTattooLookAndFeel(String className) {
        try {
            // Because the class is looked up by name, it only has to be present at runtime when
            // chosen. If it is missing, ClassNotFoundException is logged and the current look is
            // kept.
            Class clazz = Class.forName(className);
            Method m;
            m = clazz.getMethod("getThemes");
            // getThemes is static and invoked with a null target. Its first entry is the theme
            // passed to setTheme below.
            List array = (List) m.invoke(null);

            m = clazz.getMethod("setTheme", String.class, String.class, String.class);
            // setTheme takes the theme name, licence text and vendor text. It is called on the
            // class before UIManager.setLookAndFeel creates the instance from the class name.
            m.invoke(null, array.get(0), "No licence", "Example Vendor");

            UIManager.setLookAndFeel(className);
        } catch (ClassNotFoundException | IllegalAccessException | IllegalArgumentException
                 | InstantiationException | NoSuchMethodException | SecurityException
                 | InvocationTargetException | UnsupportedLookAndFeelException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }
}
