/*
 * Swing form for choosing how to reach a board: a connection type, then the link number or PID,
 * CONET node, VME direct or bridge access with its base address, and an IP address. The
 * constructor builds the input fields, then init() groups the radio buttons, lays them out and
 * sets the texts. Each radio button calls updatePanel(), which shows or hides fields for the
 * chosen connection type and enables the inputs of the selected option. Callers read and write
 * values through the getters and setters, which parse or format the text fields directly.
 */
package it.caen.compass.view.configuration;

import it.caen.compass.controller.LocaleController;
import it.caen.compass.model.ConnectionType;
import it.caen.compass.model.I18n;
import it.caen.compass.view.utils.GridBagUtility;

import java.awt.Dimension;
import java.awt.Font;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

public class ConnectionParameterInputPanel extends JPanel {

    private final JLabel jlTitle = new JLabel();
    private final JLabel jlConnectionType = new JLabel();
    private final JLabel jlConet = new JLabel();
    private final JLabel jlBaseAddress = new JLabel();
    private final JLabel jlIPAddress = new JLabel();

    private final ButtonGroup bgConnectionType = new ButtonGroup();
    private final ButtonGroup bgVME = new ButtonGroup();
    private final ButtonGroup bgLinkPid = new ButtonGroup();

    private final JRadioButton jrbOptical = new JRadioButton();
    private final JRadioButton jrbUsb = new JRadioButton();
    private final JRadioButton jrbA4818 = new JRadioButton();
    private final JRadioButton jrbEth = new JRadioButton();
    private final JRadioButton jrbDirect = new JRadioButton();
    private final JRadioButton jrbVMEBridge = new JRadioButton();
    private final JRadioButton jrbLink = new JRadioButton();
    private final JRadioButton jrbPid = new JRadioButton();

    private final JTextField jtBaseAddress;
    private final JTextField jtIPAddress;
    private final JTextField jtPid;
    private final JSpinner jsLink;
    private final JSpinner jsConet;

    /**
     * The final input fields are created here, before init(), because init() and updatePanel()
     * read them.
     */
    public ConnectionParameterInputPanel() {
        this.jtBaseAddress = createBaseAddressTextField();
        this.jtIPAddress = createIPAddressTextField();
        this.jtPid = createPidTextField();
        this.jsConet = createConetSpinner();
        this.jsLink = createLinkNumberSpinner();
        init();
    }

    /**
     * Reads the connection-type button group and returns null when no button in it is selected.
     */
    public ConnectionType getConnectionType() {
        if (jrbOptical.isSelected()) {
            return ConnectionType.OPTICAL;
        } else {
            if (jrbUsb.isSelected()) {
                return ConnectionType.USB;
            } else if (jrbA4818.isSelected()) {
                return ConnectionType.USB_A4818;
            } else if (jrbEth.isSelected()) {
                return ConnectionType.ETHERNET;
            }
        }
        return null;
    }

    /**
     * The type must not be null, because a switch on a null enum throws NullPointerException.
     * After the selection changes, updatePanel() runs so the visible fields match the new type.
     */
    public void setConnectionType(ConnectionType type) {
        switch (type) {
            case OPTICAL:
                jrbOptical.setSelected(true);
                break;
            case USB:
                jrbUsb.setSelected(true);
                break;
            case USB_A4818:
                jrbA4818.setSelected(true);
                break;
            case ETHERNET:
                jrbEth.setSelected(true);
                break;
            default:
                jrbUsb.setSelected(false);
                jrbOptical.setSelected(false);
                jrbA4818.setSelected(false);
                jrbEth.setSelected(false);
        }
        updatePanel();
    }

    // -1 when the PID option is selected instead of the link number
    public int getLinkNumber() {
        if (jrbPid.isSelected()) {
            return -1;
        }
        // commitEdit() moves any typed but uncommitted spinner text into the model, so the value
        // read below includes the user's last edit.
        try {
            jsLink.commitEdit();
        } catch (ParseException e) {
            // keep the last committed value
        }
        Object obj = jsLink.getValue();
        // SpinnerNumberModel holds Integer values, so the cast holds; a null value is reported as
        // 0.
        return obj == null ? 0 : ((Integer) obj).intValue();

    }

    public void setLinkNumber(int linkNumber) {
        jsLink.setValue(linkNumber);
    }

    /**
     * Commits pending editor text first, as getLinkNumber() does, then returns the node from the 0
     * to 9 model, or 0 if the value is null.
     */
    public int getConetNode() {
        try {
            jsConet.commitEdit();
        } catch (ParseException e) {
            // keep the last committed value
        }
        jsConet.isValid();
        Object obj = jsConet.getValue();

        return obj == null ? 0 : ((Integer) obj).intValue();
    }

    public void setConet(int conet) {
        jsConet.setValue(conet);
    }

    // -1 when the link number option is selected instead of the PID
    public int getPid() {
        if (jrbLink.isSelected()) {
            return -1;
        }
        // Reads the text as decimal. Empty or non-numeric text throws NumberFormatException; the
        // field's formatter keeps typed values within 0 to 999999.
        return Integer.parseUnsignedInt(jtPid.getText());
    }

    public void setPid(int pid) {
        jtPid.setText(Integer.toString(pid));
    }

    public boolean getDirect() {
        return jrbDirect.isSelected();
    }

    public int getBaseAddress() {
        // Parses the field as unsigned hex, so "32100000" gives 0x32100000. Values from 0x80000000
        // up come back as negative ints.
        return Integer.parseUnsignedInt(jtBaseAddress.getText(), 16);
    }

    public void setBaseAddress(int baseAddress) {
        // Writes eight lowercase hex digits with leading zeros, matching the eight-character mask;
        // 0x32100000 becomes "32100000".
        jtBaseAddress.setText(String.format("%08x", baseAddress));
    }

    public String getIPAddress() {
        return jtIPAddress.getText();
    }

    public void setIPAddress(String ipaddr) {
        jtIPAddress.setText(ipaddr);
    }

    /**
     * Uses the locale font family when LocaleController supplies one and the title label's default
     * font otherwise. The title is drawn two points larger than the other texts.
     */
    private void init() {

        Font font;

        if (LocaleController.fontName() != null) {
            font = new Font(LocaleController.fontName(), jlTitle.getFont().getStyle(), jlTitle.getFont().getSize());
        } else {
            font = jlTitle.getFont();
        }

        jlTitle.setFont(font.deriveFont(font.getSize() + 2f));

        jlBaseAddress.setFont(font);
        jlIPAddress.setFont(font);
        jlConet.setFont(font);
        jrbLink.setFont(font);
        jrbPid.setFont(font);
        jlConnectionType.setFont(font);
        jrbOptical.setFont(font);
        jrbUsb.setFont(font);
        jrbA4818.setFont(font);
        jrbEth.setFont(font);
        jrbDirect.setFont(font);
        jrbVMEBridge.setFont(font);

        // Each group allows one selection at a time. The defaults are USB, link number and direct
        // VME access.
        bgConnectionType.add(jrbUsb);
        bgConnectionType.add(jrbOptical);
        bgConnectionType.add(jrbA4818);
        bgConnectionType.add(jrbEth);
        jrbUsb.setSelected(true);

        bgLinkPid.add(jrbLink);
        bgLinkPid.add(jrbPid);
        jrbLink.setSelected(true);

        bgVME.add(jrbDirect);
        bgVME.add(jrbVMEBridge);
        jrbDirect.setSelected(true);

        // Every radio button reruns updatePanel(), so a click immediately updates field visibility
        // and enabled state.
        jrbUsb.addActionListener(e -> updatePanel());
        jrbOptical.addActionListener(e -> updatePanel());
        jrbA4818.addActionListener(e -> updatePanel());
        jrbEth.addActionListener(e -> updatePanel());
        jrbLink.addActionListener(e -> updatePanel());
        jrbPid.addActionListener(e -> updatePanel());
        jrbVMEBridge.addActionListener(e -> updatePanel());
        jrbDirect.addActionListener(e -> updatePanel());

        // The order is layout, then the visibility pass, then the texts. updateResources() reads
        // getConnectionType(), which the USB default already fixes.
        addComponents();
        updatePanel();
        updateResources();

    }

    private void addComponents() {
        // The fluent GridBagUtility chain places components in call order on a grid of at most
        // three columns. width() sets the span for the calls that follow it, and the fillers and
        // separators take grid cells, so inserting or removing a call shifts everything after it.
        new GridBagUtility(this)
                .fillHorizontal()
                .maxColumns(3)
                .insets(5, 0, 0, 0)
                .width(3).addWithWeight(jlTitle, 1)
                .horizontalSeparator().width(1)
                .addWithWeight(jlConnectionType, 0).addWithWeight(jrbUsb, 1).addWithWeight(jrbOptical, 1).horizontalFiller()
                .addWithWeight(jrbA4818, 1).addWithWeight(jrbEth, 1).horizontalFiller()
                .width(2).horizontalSeparator().width(1)
                .addWithWeight(jlIPAddress, 0).width(2).addWithWeight(jtIPAddress, 1).width(2)
                .addWithWeight(jrbLink, 0).width(1).addWithWeight(jsLink, 1).width(2)
                .addWithWeight(jrbPid, 0).width(1).addWithWeight(jtPid, 1).width(1)
                .addWithWeight(jlConet, 0).horizontalFiller().addWithWeight(jsConet, 1)
                .width(1).horizontalFiller()
                .width(2).horizontalSeparator()
                .width(2).addWithWeight(jrbDirect, 0).width(1).horizontalFiller().width(1).addWithWeight(jrbVMEBridge, 0)
                .addWithWeight(jlBaseAddress, 0).addWithWeight(jtBaseAddress, 1).width(3).verticalFiller();
    }

    private void updateResources() {
        jlTitle.setText(I18n.getString("view.input.connectionparameters.title"));
        jlBaseAddress.setText(I18n.getString("view.input.connectionparameters.baseaddress"));
        jlIPAddress.setText(I18n.getString("view.input.connectionparameters.ipaddress"));
        jlConet.setText(I18n.getString("view.input.connectionparameters.conet"));
        jlConnectionType.setText(I18n.getString("view.input.connectionparameters.connectiontype"));
        jrbOptical.setText(I18n.getString("parameters.board.link.optical.name"));
        jrbUsb.setText(I18n.getString("parameters.board.link.usb.name"));
        jrbA4818.setText(I18n.getString("parameters.board.link.usba4818.name"));
        jrbEth.setText(I18n.getString("parameters.board.link.ethernet.name"));
        // The link and PID labels depend on the connection type, and updatePanel() uses the same
        // keys, so the two methods must be changed together.
        if (getConnectionType() == ConnectionType.USB) {
            jrbLink.setText(I18n.getString("view.input.connectionparameters.linknum.families"));
        } else {
            jrbLink.setText(I18n.getString("view.input.connectionparameters.linknum"));
        }
        if (getConnectionType() == ConnectionType.USB_A4818) {
            jrbPid.setText(I18n.getString("view.input.connectionparameters.pid.a4818"));
        } else {
            jrbPid.setText(I18n.getString("view.input.connectionparameters.pid"));
        }
        jrbDirect.setText(I18n.getString("parameters.board.vme.direct.name"));
        jrbVMEBridge.setText(I18n.getString("parameters.board.vme.bridge.name"));
    }

    private JTextField createBaseAddressTextField() {
        JTextField field;
        try {
            // In the MaskFormatter syntax, H accepts one hex digit and 0 is a literal. The mask
            // therefore takes four hex digits followed by a fixed "0000", and the placeholder
            // starts the field at all zeros.
            MaskFormatter mask = new MaskFormatter("HHHH0000");
            mask.setValidCharacters("0123456789abcdefABCDEF");
            mask.setPlaceholder("00000000");
            mask.setPlaceholderCharacter('0');
            field = new JFormattedTextField(mask);
        } catch (ParseException ex) {
            Logger.getLogger(ConnectionParameterInputPanel.class.getName()).log(Level.SEVERE, "", ex);
            field = new JTextField();
        }
        return field;
    }

    private JTextField createPidTextField() {
        DecimalFormat format = new DecimalFormat("#");
        NumberFormatter formatter = new NumberFormatter(format);
        formatter.setValueClass(Integer.class);
        formatter.setMinimum(0);
        formatter.setMaximum(999999);
        // With invalid input disallowed, a keystroke is rejected when the text would stop parsing
        // as an integer within 0 to 999999.
        formatter.setAllowsInvalid(false);
        JTextField field = new JFormattedTextField(formatter);
        // Sets an initial text so getPid() has a number to parse before the user types.
        field.setText("0");
        return field;
    }

    private JTextField createIPAddressTextField() {
        return new JTextField();
    }

    private JSpinner createConetSpinner() {
        JSpinner spinner = new JSpinner();

        final int minimum = 0;
        final int maximum = 9;

        // Sets the range 0 to 9 with step 1 and starts at 0.
        spinner.setModel(new SpinnerNumberModel(minimum, minimum, maximum, 1));
        JComponent comp = spinner.getEditor();
        // The number editor of a JSpinner holds its JFormattedTextField as its first child. Making
        // that field's formatter reject invalid text stops out-of-range digits from being typed.
        JFormattedTextField field = (JFormattedTextField) comp.getComponent(0);
        DefaultFormatter formatter = (DefaultFormatter) field.getFormatter();
        formatter.setAllowsInvalid(false);

        return spinner;
    }

    /**
     * Builds the same kind of spinner as createConetSpinner(), also with the range 0 to 9.
     */
    private JSpinner createLinkNumberSpinner() {
        JSpinner spinner = new JSpinner();
        final int minimum = 0;
        final int maximum = 9;

        spinner.setModel(new SpinnerNumberModel(minimum, minimum, maximum, 1));
        JComponent comp = spinner.getEditor();
        JFormattedTextField field = (JFormattedTextField) comp.getComponent(0);
        DefaultFormatter formatter = (DefaultFormatter) field.getFormatter();
        formatter.setAllowsInvalid(false);

        return spinner;
    }

    private void updatePanel() {
        ConnectionType ct = getConnectionType();
        // Visibility by type: the link number for OPTICAL and USB, the PID for USB and USB_A4818,
        // the CONET node for OPTICAL and USB_A4818, and the IP address only for ETHERNET. The VME
        // options are shown for every type.
        jrbLink.setVisible(ct == ConnectionType.OPTICAL
                || ct == ConnectionType.USB);
        if (getConnectionType() == ConnectionType.USB) {
            jrbLink.setText(I18n.getString("view.input.connectionparameters.linknum.families"));
        } else {
            jrbLink.setText(I18n.getString("view.input.connectionparameters.linknum"));
            // For any type other than USB, the link option is selected; for USB the user's choice
            // between link and PID is kept.
            jrbLink.setSelected(true);
        }
        jsLink.setVisible(ct == ConnectionType.OPTICAL
                || ct == ConnectionType.USB);
        // The enabled state is set only after the selections above, so it matches the option that
        // stays selected.
        jsLink.setEnabled(jrbLink.isSelected());
        jrbPid.setVisible(ct == ConnectionType.USB_A4818
                || ct == ConnectionType.USB);
        if (ct == ConnectionType.USB_A4818) {
            jrbPid.setText(I18n.getString("view.input.connectionparameters.pid.a4818"));
            // This runs after the link selection above, so USB_A4818 ends with PID selected, the
            // only one of the two options shown for that type.
            jrbPid.setSelected(true);
        } else {
            jrbPid.setText(I18n.getString("view.input.connectionparameters.pid"));
        }
        jtPid.setVisible(ct == ConnectionType.USB_A4818
                || ct == ConnectionType.USB);
        jtPid.setEnabled(jrbPid.isSelected());
        jlConet.setVisible(ct == ConnectionType.OPTICAL
                || ct == ConnectionType.USB_A4818);
        jsConet.setVisible(ct == ConnectionType.OPTICAL
                || ct == ConnectionType.USB_A4818);
        jrbDirect.setVisible(true);
        jrbVMEBridge.setVisible(true);
        jlBaseAddress.setVisible(true);
        // The base address label and field are shown for every type but can be edited only when
        // VME bridge access is selected.
        jlBaseAddress.setEnabled(jrbVMEBridge.isSelected());
        jtBaseAddress.setVisible(true);
        jtBaseAddress.setEnabled(jrbVMEBridge.isSelected());
        jlIPAddress.setVisible(ct == ConnectionType.ETHERNET);
        jtIPAddress.setVisible(ct == ConnectionType.ETHERNET);
    }

    /**
     * Returns a fixed 350 by 230 size, whatever the font or text lengths, for any layout that asks
     * for a preferred size.
     */
    @Override
    public Dimension getPreferredSize() {
        return new Dimension(350, 230);
    }
}
