/*
 * Static helpers that build and show Swing dialogs: messages, yes/no questions, option choices,
 * locale and preference settings, and multi-field text input, plus a busy panel shown or hidden
 * through the event queue. Most dialog methods follow one sequence: wrap the content in a
 * JOptionPane that copies the root frame's component orientation, create a dialog titled from
 * I18n, set the window icon, focus the initial value, keep it on top, block in setVisible until it
 * closes, dispose it, and then read the pane's value. The locale and preferences panes instead go
 * through showConfirmDialog on the main frame. Text uses the LocaleController font whenever it
 * names one. The warning dialogs write an opt-out back to the preferences controller reached
 * through CompassApp.
 */
package it.caen.compass.view;

import it.caen.compass.CompassApp;
import it.caen.compass.controller.LocaleController;
import it.caen.compass.model.I18n;
import it.caen.compass.view.utils.GridBagUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Holds no state; every method is static and builds fresh components on each call, so no widget is
 * shared between dialogs.
 */
public class OptionPane {

    /**
     * Queues the show on the Swing event thread, so it may be called from a worker thread;
     * cancelTask is passed on to the BusyPanel singleton.
     */
    public static void showBusyPanel(final Runnable cancelTask) {
        SwingUtilities.invokeLater(() -> {
            BusyPanel.getInstance().show(cancelTask);
        });
    }

    /**
     * Also queued through invokeLater, and the event queue keeps order, so a hide requested right
     * after showBusyPanel runs after that show.
     */
    public static void hideBusyPanel() {
        SwingUtilities.invokeLater(() -> {
            BusyPanel.getInstance().hide();
        });
    }

    public static void info(String msg) {
        // The message is passed as a JLabel so the locale font applies; DEFAULT_OPTION gives a
        // single OK button.
        JOptionPane pane = new JOptionPane(customFontMessage(msg), JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
        // Copying the root frame's orientation makes right-to-left locales lay out the dialog the
        // same way as the rest of the UI.
        pane.setComponentOrientation(JOptionPane.getRootFrame().getComponentOrientation());
        JDialog dialog = pane.createDialog(OptionPane.getInfoTitle());
        try {
            // The icon is read from the system class path on every call; an IOException is only
            // logged, and the dialog still opens.
            dialog.setIconImage(ImageIO.read(ClassLoader.getSystemResourceAsStream("images/icon32x32.png")));
        } catch (IOException ex) {
            Logger.getLogger(OptionPane.class.getName()).log(Level.SEVERE, null, ex);
        }
        pane.selectInitialValue();
        dialog.setAlwaysOnTop(true);
        // createDialog returns a modal dialog, so this call blocks until the user ends it; dispose
        // then releases the window.
        dialog.setVisible(true);
        dialog.dispose();
        return;
    }

    public static void warning(String msg) {
        // Stacks the message, a 10-pixel gap and an opt-out check box vertically.
        JPanel jp = new JPanel();
        jp.setLayout(new BoxLayout(jp, BoxLayout.Y_AXIS));
        jp.add(customFontMessage(msg));
        jp.add(Box.createRigidArea(new Dimension(0, 10)));
        // The check box text joins the opt-out sentence, a hint and the menu path to the
        // preferences, with the menu title and the action name separated by a right arrow.
        String cbs = I18n.getString("controller.preferences.hidewarningpopup.text") + ". "
                + I18n.getString("controller.preferences.hidewarningpopup.hint") + " "
                + I18n.getString("menu.tools.title") + "\u2192" + I18n.getString("view.actions.preferences.name");
        JCheckBox jcb = new JCheckBox(cbs, false);
        if (LocaleController.fontName() != null) {
            jcb.setFont(new Font(LocaleController.fontName(), Font.PLAIN, 12));
        }
        jp.add(jcb);
        JOptionPane pane = new JOptionPane(jp, JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION);
        pane.setComponentOrientation(JOptionPane.getRootFrame().getComponentOrientation());
        JDialog dialog = pane.createDialog(OptionPane.getWarningTitle());
        try {
            dialog.setIconImage(ImageIO.read(ClassLoader.getSystemResourceAsStream("images/icon32x32.png")));
        } catch (IOException ex) {
            Logger.getLogger(OptionPane.class.getName()).log(Level.SEVERE, null, ex);
        }
        pane.selectInitialValue();
        dialog.setAlwaysOnTop(true);
        dialog.setVisible(true);
        dialog.dispose();
        // Read only after the modal dialog has closed; ticking the box sets the hide-warning
        // preference to true, and nothing here sets it back to false.
        if (jcb.isSelected()) {
            CompassApp.getInstance().getController().getPreferencesController().setHideWarningPopup(true);
        }
        return;
    }

    /**
     * Same as warning, but the message row comes from createPathPanel, so the path can be opened
     * from the dialog.
     */
    public static void warning_path(String msg, Path path) {
        JPanel jp = new JPanel();
        jp.setLayout(new BoxLayout(jp, BoxLayout.Y_AXIS));
        jp.add(createPathPanel(msg, path));
        jp.add(Box.createRigidArea(new Dimension(0, 10)));
        String cbs = I18n.getString("controller.preferences.hidewarningpopup.text") + ". "
                + I18n.getString("controller.preferences.hidewarningpopup.hint") + " "
                + I18n.getString("menu.tools.title") + "\u2192" + I18n.getString("view.actions.preferences.name");
        JCheckBox jcb = new JCheckBox(cbs, false);
        if (LocaleController.fontName() != null) {
            jcb.setFont(new Font(LocaleController.fontName(), Font.PLAIN, 12));
        }
        jp.add(jcb);
        JOptionPane pane = new JOptionPane(jp, JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION);
        pane.setComponentOrientation(JOptionPane.getRootFrame().getComponentOrientation());
        JDialog dialog = pane.createDialog(OptionPane.getWarningTitle());
        try {
            dialog.setIconImage(ImageIO.read(ClassLoader.getSystemResourceAsStream("images/icon32x32.png")));
        } catch (IOException ex) {
            Logger.getLogger(OptionPane.class.getName()).log(Level.SEVERE, null, ex);
        }
        pane.selectInitialValue();
        dialog.setAlwaysOnTop(true);
        dialog.setVisible(true);
        dialog.dispose();
        if (jcb.isSelected()) {
            CompassApp.getInstance().getController().getPreferencesController().setHideWarningPopup(true);
        }
        return;
    }

    /**
     * Same sequence as info, with the error icon and the error title.
     */
    public static void error(String msg) {
        JOptionPane pane = new JOptionPane(customFontMessage(msg), JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
        pane.setComponentOrientation(JOptionPane.getRootFrame().getComponentOrientation());
        JDialog dialog = pane.createDialog(OptionPane.getErrorTitle());
        try {
            dialog.setIconImage(ImageIO.read(ClassLoader.getSystemResourceAsStream("images/icon32x32.png")));
        } catch (IOException ex) {
            Logger.getLogger(OptionPane.class.getName()).log(Level.SEVERE, null, ex);
        }
        pane.selectInitialValue();
        dialog.setAlwaysOnTop(true);
        dialog.setVisible(true);
        dialog.dispose();
        return;
    }

    /**
     * Error dialog whose body is the message plus the clickable path built by createPathPanel.
     */
    public static void error_path(String msg, Path path) {
        JOptionPane pane = new JOptionPane(createPathPanel(msg, path), JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
        pane.setComponentOrientation(JOptionPane.getRootFrame().getComponentOrientation());
        JDialog dialog = pane.createDialog(OptionPane.getErrorTitle());
        try {
            dialog.setIconImage(ImageIO.read(ClassLoader.getSystemResourceAsStream("images/icon32x32.png")));
        } catch (IOException ex) {
            Logger.getLogger(OptionPane.class.getName()).log(Level.SEVERE, null, ex);
        }
        pane.selectInitialValue();
        dialog.setAlwaysOnTop(true);
        dialog.setVisible(true);
        dialog.dispose();
        return;
    }

    /**
     * Shows OK and Cancel; JOptionPane gives YES_OPTION and OK_OPTION the same value 0, so the
     * YES_OPTION test below means OK.
     */
    public static boolean ask(String msg) {
        JOptionPane pane = new JOptionPane(customFontMessage(msg), JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        pane.setComponentOrientation(JOptionPane.getRootFrame().getComponentOrientation());
        JDialog dialog = pane.createDialog(OptionPane.getConfirmTitle());
        try {
            dialog.setIconImage(ImageIO.read(ClassLoader.getSystemResourceAsStream("images/icon32x32.png")));
        } catch (IOException ex) {
            Logger.getLogger(OptionPane.class.getName()).log(Level.SEVERE, null, ex);
        }
        pane.selectInitialValue();
        dialog.setAlwaysOnTop(true);
        dialog.setVisible(true);
        dialog.dispose();
        Object selectedValue = pane.getValue();
        // Cancel gives false, and so does any value that is not an Integer, such as when no button
        // was pressed.
        if (selectedValue instanceof Integer) {
            return (((Integer) selectedValue).intValue() == JOptionPane.YES_OPTION);
        }
        return false;
    }

    /**
     * Like ask, but with Yes and No buttons; only Yes returns true.
     */
    public static boolean confirm(String msg) {
        JOptionPane pane = new JOptionPane(customFontMessage(msg), JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
        pane.setComponentOrientation(JOptionPane.getRootFrame().getComponentOrientation());
        JDialog dialog = pane.createDialog(OptionPane.getConfirmTitle());
        try {
            dialog.setIconImage(ImageIO.read(ClassLoader.getSystemResourceAsStream("images/icon32x32.png")));
        } catch (IOException ex) {
            Logger.getLogger(OptionPane.class.getName()).log(Level.SEVERE, null, ex);
        }
        pane.selectInitialValue();
        dialog.setAlwaysOnTop(true);
        dialog.setVisible(true);
        dialog.dispose();
        Object selectedValue = pane.getValue();
        if (selectedValue instanceof Integer) {
            return (((Integer) selectedValue).intValue() == JOptionPane.YES_OPTION);
        }
        return false;
    }

    /**
     * Lists each option as a radio button in one group, with none selected at first, and returns
     * the text of the chosen one.
     */
    public static String choice(String text, String[] options) {
        JPanel jp = new JPanel();
        jp.setLayout(new BorderLayout(0, 5));
        jp.add(customFontMessage(text), BorderLayout.NORTH);
        JPanel jpoptions = new JPanel();
        jpoptions.setLayout(new BoxLayout(jpoptions, BoxLayout.Y_AXIS));
        ButtonGroup group = new ButtonGroup();
        for (String o : options) {
            JRadioButton jrb = new JRadioButton(o);
            // The action command carries the option text back out through the group's selected
            // model, so two equal option strings return the same text.
            jrb.setActionCommand(o);
            group.add(jrb);
            jpoptions.add(jrb);
        }
        jp.add(jpoptions, BorderLayout.CENTER);
        JOptionPane pane = new JOptionPane(jp, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        pane.setComponentOrientation(JOptionPane.getRootFrame().getComponentOrientation());
        JDialog dialog = pane.createDialog(OptionPane.getConfirmTitle());
        try {
            dialog.setIconImage(ImageIO.read(ClassLoader.getSystemResourceAsStream("images/icon32x32.png")));
        } catch (IOException ex) {
            Logger.getLogger(OptionPane.class.getName()).log(Level.SEVERE, null, ex);
        }
        pane.selectInitialValue();
        dialog.setAlwaysOnTop(true);
        dialog.setVisible(true);
        dialog.dispose();
        Object selectedValue = pane.getValue();
        if (selectedValue instanceof Integer) {
            if (((Integer) selectedValue).intValue() == JOptionPane.OK_OPTION) {
                // OK with no radio button selected returns null, the same as Cancel or closing, so
                // the caller cannot tell these cases apart.
                if (group.getSelection() == null) {
                    return null;
                }
                return group.getSelection().getActionCommand();
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * return true only if the selection is on the first button
     */
    public static boolean textOption(String msg, String[] options, int messageType) {
        // Each option becomes a JButton so it can take the locale font; options must not be empty,
        // because the last button is indexed as the initial value below.
        final JButton[] customFontOptions = new JButton[options.length];
        for (int jopt = 0; jopt < options.length; jopt++) {
            // creates the buttons list
            customFontOptions[jopt] = customFontButton(options[jopt]);
        }
        // Components passed as options are shown as they are; the last button is the initial
        // value, so it gets the focus and acts as the default.
        final JOptionPane pane = new JOptionPane(customFontMessage(msg), messageType,
                JOptionPane.DEFAULT_OPTION, null, customFontOptions,
                customFontOptions[customFontOptions.length - 1]); // Compass default
        for (int jopt = 0; jopt < customFontOptions.length; jopt++) {
            // associate the buttons to the JOptionPane
            final int idx = jopt;
            // JOptionPane does not wire component options itself, so each button sets the pane's
            // value to itself, and that value change closes the dialog made by createDialog.
            customFontOptions[jopt].addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    pane.setValue(customFontOptions[idx]);
                }
            });
        }
        pane.setComponentOrientation(JOptionPane.getRootFrame().getComponentOrientation());
        String title;
        // Only error and question types get a title; warning, information and plain types show an
        // empty title.
        switch (messageType) {
            case JOptionPane.ERROR_MESSAGE:
                title = OptionPane.getErrorTitle();
                break;
            case JOptionPane.QUESTION_MESSAGE:
                title = OptionPane.getConfirmTitle();
                break;
            default:
                title = "";
                break;
        }
        JDialog dialog = pane.createDialog(title);
        // Clicking the window's close control does nothing, which keeps the user on the buttons.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        try {
            dialog.setIconImage(ImageIO.read(ClassLoader.getSystemResourceAsStream("images/icon32x32.png")));
        } catch (IOException ex) {
            Logger.getLogger(OptionPane.class.getName()).log(Level.SEVERE, null, ex);
        }
        pane.selectInitialValue(); // put the focus on the supposed default value
        dialog.setAlwaysOnTop(true);
        dialog.setVisible(true);
        dialog.dispose();
        Object selectedValue = pane.getValue();
        // Finds the pressed button by position. For options {"Save", "Discard", "Cancel"}, Save
        // returns true, Discard or Cancel returns false, and a value that matches no button also
        // returns false.
        int maxCounter = customFontOptions.length;
        for (int counter = 0; counter < maxCounter; counter++) {
            if (customFontOptions[counter].equals(selectedValue)) {
                return (counter == 0); // the selection is on the first button
            }
        }
        return false;
    }

    private static String getInfoTitle() {
        I18n.getInstance();
        return I18n.getString("optionpane.info.title");
    }

    private static String getWarningTitle() {
        return I18n.getString("optionpane.warning.title");
    }

    private static String getErrorTitle() {
        return I18n.getString("optionpane.error.title");
    }

    private static String getConfirmTitle() {
        return I18n.getString("optionpane.confirm.title");
    }

    /**
     * Plain 12-point label in the locale font when LocaleController names one; otherwise the
     * look-and-feel font stays.
     */
    private static JLabel customFontMessage(String msg) {
        JLabel jlMsg = new JLabel(msg);
        if (LocaleController.fontName() != null) {
            jlMsg.setFont(new Font(LocaleController.fontName(), Font.PLAIN, 12));
        }
        return jlMsg;
    }

    /**
     * Same font rule as customFontMessage, applied to an option button.
     */
    private static JButton customFontButton(String msg) {
        JButton jbMsg = new JButton(msg);
        if (LocaleController.fontName() != null) {
            jbMsg.setFont(new Font(LocaleController.fontName(), Font.PLAIN, 12));
        }
        return jbMsg;
    }

    /**
     * Puts the message and the path side by side in the panel's default flow layout.
     */
    private static JPanel createPathPanel(String msg, final Path path) {
        JPanel p = new JPanel();
        JLabel jlMsg = new JLabel(msg);
        if (LocaleController.fontName() != null) {
            jlMsg.setFont(new Font(LocaleController.fontName(), Font.PLAIN, 12));
        }
        JLabel jlLink = new JLabel(path.toString());
        // Without Desktop support the path stays plain text with no click handling; with it, the
        // label is shown as a blue link with a hand cursor.
        if (Desktop.isDesktopSupported()) {
            final Desktop desktop = Desktop.getDesktop();
            jlLink.setForeground(Color.blue);
            jlLink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            jlLink.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // getClickCount is at least 1 for any click, so a single click opens the path
                    // in the system's default application; a failure is only printed to standard
                    // error.
                    if (e.getClickCount() > 0) {
                        try {
                            desktop.open(path.toFile());
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        }
        // Applied after the link styling, so the path gets the locale font whether or not Desktop
        // is supported.
        if (LocaleController.fontName() != null) {
            jlLink.setFont(new Font(LocaleController.fontName(), Font.PLAIN, 12));
        }
        p.add(jlMsg);
        p.add(jlLink);
        return p;
    }

    /**
     * Lets the user pick a locale key from a combo box preselected with defKey; returns the chosen
     * item, or null on Cancel or close.
     */
    public static Object localeOptionPane(String[] keys, String defKey) {
        JPanel jp = new JPanel();
        jp.setLayout(new BorderLayout(0, 5));
        JLabel jl = new JLabel(I18n.getString("controller.locale.message"));
        if (LocaleController.fontName() != null) {
            jl.setFont(new Font(LocaleController.fontName(), jl.getFont().getStyle(), jl.getFont().getSize()));
        }
        jp.add(jl, BorderLayout.NORTH);
        // If defKey is not among keys, the uneditable combo keeps its current selection, which is
        // the first key.
        JComboBox jc = new JComboBox<Object>(keys);
        jc.setSelectedItem(defKey);
        // The combo uses a fixed font name at 15 points and ignores LocaleController.
        jc.setFont(new Font("Arial Unicode MS", Font.PLAIN, 15));
        jp.add(jc, BorderLayout.SOUTH);
        Object valueSelected = null;
        // Parented on the main frame, so CompassApp must already have an instance and a view;
        // DEFAULT_OPTION sits in the message-type slot and equals PLAIN_MESSAGE (-1), so no icon
        // shows.
        if (JOptionPane.showConfirmDialog(CompassApp.getInstance().getView().getMainFrame(), jp,
                I18n.getString("controller.locale.title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.DEFAULT_OPTION) == JOptionPane.OK_OPTION) {
            valueSelected = jc.getSelectedItem();
        }
        return valueSelected;
    }

    /**
     * Edits the Boolean entries of values in place and returns the same map; each key is both a
     * check box label and the key written back.
     */
    public static HashMap<String, Object> preferencesOptionPane(HashMap<String, Object> values) {
        ArrayList<JCheckBox> jcb = new ArrayList<>();
        JPanel jp = new JPanel();
        jp.setLayout(new BoxLayout(jp, BoxLayout.Y_AXIS));
        jp.add(new JSeparator(SwingConstants.HORIZONTAL));
        // Non-Boolean entries are skipped and left untouched; the boxes follow HashMap iteration
        // order, which need not match insertion order.
        for (Map.Entry e : values.entrySet()) {
            if (e.getValue() instanceof Boolean) {
                JCheckBox c = new JCheckBox((String) e.getKey(), (Boolean) e.getValue());
                if (LocaleController.fontName() != null) {
                    c.setFont(new Font(LocaleController.fontName(), Font.PLAIN, 12));
                }
                jcb.add(c);
                jp.add(c);
            }
        }
        jp.add(new JSeparator(SwingConstants.HORIZONTAL));
        if (JOptionPane.showConfirmDialog(CompassApp.getInstance().getView().getMainFrame(), jp,
                I18n.getString("view.actions.preferences.name"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.DEFAULT_OPTION) == JOptionPane.OK_OPTION) {
            // The boxes are copied back only on OK, keyed by their text, so a label has to equal
            // its key exactly; Cancel returns the map unchanged.
            for (JCheckBox c : jcb) {
                values.put(c.getText(), c.isSelected());
            }
        }
        return values;
    }

    /**
     * Shows one labelled text field for each entry of label, filled from the preValues entry with
     * the same index; preValues must be at least as long as label.
     */
    public static String[] input(String title, String msg, String[] label, String[] preValues) {
        Component parentComp;
        Font f;
        // Without an application instance the root frame stands in and a fixed font is used; with
        // one, the font comes from the main frame.
        if (CompassApp.getInstance() != null) {
            parentComp = CompassApp.getInstance().getView().getMainFrame();
        } else {
            parentComp = JOptionPane.getRootFrame();
        }
        if (CompassApp.getInstance() == null) {
            f = new Font("Arial Unicode MS", Font.PLAIN, 12);
        } else {
            f = parentComp.getFont();
        }
        JPanel jp = new JPanel();
        GridBagUtility gbu = new GridBagUtility(jp);
        // Two-column grid with 10-pixel padding and horizontal fill: the message spans both
        // columns, and vertical fillers sit above and below the rows of label and field pairs.
        gbu.padding(10).fillHorizontal().maxColumns(2);
        JLabel jlMsg = new JLabel(msg, SwingConstants.LEFT);
        jlMsg.setFont(f);
        gbu.addWithWidth(jlMsg, 2);
        gbu.width(2).verticalFiller();
        ArrayList<JTextField> jtf_list = new ArrayList<>();
        for (int j = 0; j < label.length; j++) {
            JLabel jl = new JLabel(label[j], SwingConstants.LEFT);
            jl.setFont(f);
            JTextField jtf = new JTextField(preValues[j], 20);
            jtf_list.add(jtf);
            gbu.addWithWidth(jl, 1).addWithWidth(jtf, 1);
        }
        gbu.width(2).verticalFiller();
        // CANCEL_OPTION has the same value as OK_CANCEL_OPTION (2), so the pane shows OK and
        // Cancel.
        JOptionPane pane = new JOptionPane(jp, JOptionPane.PLAIN_MESSAGE, JOptionPane.CANCEL_OPTION);
        pane.setComponentOrientation(JOptionPane.getRootFrame().getComponentOrientation());
        JDialog dialog = pane.createDialog(title);
        // Unlike the other dialogs, this one can be resized by the user.
        dialog.setResizable(true);
        try {
            dialog.setIconImage(ImageIO.read(ClassLoader.getSystemResourceAsStream("images/icon32x32.png")));
        } catch (IOException ex) {
            Logger.getLogger(OptionPane.class.getName()).log(Level.SEVERE, null, ex);
        }
        pane.selectInitialValue();
        dialog.setAlwaysOnTop(true);
        dialog.setVisible(true);
        dialog.dispose();
        Object selectedValue = pane.getValue();
        if (selectedValue instanceof Integer) {
            if (((Integer) selectedValue).intValue() == JOptionPane.OK_OPTION) {
                // On OK the texts come back in label order: labels {"Host", "Port"} with the
                // fields edited to "a" and "80" give {"a", "80"}; Cancel or closing returns null.
                String[] res = new String[label.length];
                for (int j = 0; j < label.length; j++) {
                    res[j] = jtf_list.get(j).getText();
                }
                return res;
            } else {
                return null;
            }
        }
        return null;
    }
}
