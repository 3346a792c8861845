package it.caen.compass.view.configuration;

import it.caen.compass.controller.LocaleController;
import it.caen.compass.model.I18n;
import it.caen.compass.view.utils.GridBagUtility;

import java.awt.Font;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Panel to set the list of PID for the assisted scan.
 */
public class AssistedScanPanel extends JPanel {

    private static final Logger LOG = Logger.getLogger(AssistedScanPanel.class.getName());

    /**
     * the label message
     */
    private final JLabel jlMsg = new JLabel();

    /**
     * text Area where the PID list is written by the user
     */
    private final JTextArea jtaPidlist = new JTextArea(5, 20);

    /**
     * panel the scrollable pane in which jtaPidlist is put
     */
    private final JScrollPane jspPidlistPane = new JScrollPane(jtaPidlist);

    /**
     * Instantiates a list of PID panel.
     */
    public AssistedScanPanel() {
        init();
    }

    /**
     * this method get the list of PID
     *
     * @return the array of int of the list of PID
     */
    public int[] getListOfPid() {
        if (jtaPidlist.getText().compareTo("") == 0) {
            return new int[0];
        }
        String[] lines = jtaPidlist.getText().split("\n");
        int[] list = new int[lines.length];
        for (int i = 0; i < lines.length; i++) {
            try {
                list[i] = Integer.parseInt(lines[i]);
            } catch (NumberFormatException ex) {
                LOG.warning(String.format("'%s' cannot be parsed to integer", lines[i]));
                list[i] = 0;
            }
        }
        return list;
    }

    private void init() {
        Font font; // font with the correct script

        if (LocaleController.fontName() != null) {
            font = new Font(LocaleController.fontName(), jlMsg.getFont().getStyle(), jlMsg.getFont().getSize());
            
        } else {
            font = jlMsg.getFont();
        }
        jlMsg.setFont(font.deriveFont(font.getSize() + 2.0f));

        jtaPidlist.setFont(font);

        addComponents();
        updateResources();
    }

    private void addComponents() {
        new GridBagUtility(this)
                .fillVertical()
                .maxColumns(1)
                .insets(5)
                .add(jlMsg).anchorLeft()
                .add(jspPidlistPane);
    }

    private void updateResources() {
        jlMsg.setText(I18n.getString("view.input.scan.text"));

    }

}
