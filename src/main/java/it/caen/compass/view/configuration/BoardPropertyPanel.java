/*
 * Displays the selected board's label, link, firmware and licence state in four labels, plus a
 * check box that writes the enabled flag back to the board. A board switch and a change to any of
 * the listened board properties both lead to update. Update rewrites every label and the check box
 * from the board's getters, so the panel never applies a single change on its own.
 */
package it.caen.compass.view.configuration;

import it.caen.compass.model.Board;
import it.caen.compass.model.I18n;
import it.caen.compass.model.ModelPropertyListener;
import it.caen.compass.view.CompassView;

import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Shows the identity and status of the selected board: label, model and serial number, link,
 * firmware and licence; its check box enables or disables the board.
 */
public class BoardPropertyPanel extends AbstractBoardPanel {

    private final JLabel jlBoard = new JLabel();
    private final JLabel jlLink = new JLabel();
    private final JLabel jlFirmware = new JLabel();
    private final JLabel jlLicence = new JLabel();
    private final JCheckBox jcbActive = new JCheckBox(I18n.getString("view.board.property.active", "Enabled"));

    public BoardPropertyPanel(CompassView view) {
        super();
        setLayout(new FlowLayout(FlowLayout.LEADING, 20, 5));
        add(jlBoard);
        add(jlLink);
        add(jlFirmware);
        add(jlLicence);
        add(jcbActive);
        // There may be no board when nothing is selected, and a click then changes nothing.
        jcbActive.addActionListener(e -> {
            if (getBoard() != null) {
                getBoard().setActive(jcbActive.isSelected());
            }
        });
    }

    @Override
    protected void onBoardChange(Board old, Board board) {
        super.onBoardChange(old, board);
        update();
    }

    @Override
    protected List<ModelPropertyListener> createListeners(Board b) {
        // One listener watches each property that update reads, so a change to any of them
        // refreshes the whole panel.
        return List.of(new ModelPropertyListener<Board>(b, Board.PROP_LABEL, Board.PROP_MODELNAME,
                Board.PROP_SERIALNUMBER, Board.PROP_CONNECTIONTYPE, Board.PROP_LINKNUM,
                Board.PROP_ROCFIRMWARE, Board.PROP_AMCFIRMWARE, Board.PROP_LICENCEVALID, Board.PROP_ACTIVE) {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                update();
            }
        });
    }

    private void update() {
        Board b = getBoard();
        if (b == null) {
            return;
        }
        // Joins the board's label and its string form with " - ".
        jlBoard.setText(b.getLabel() + " - " + b);
        jlLink.setText(I18n.getString("view.board.property.link", "Link") + ": "
                + b.getConnectionType() + " " + b.getLink());
        jlFirmware.setText(I18n.getString("view.board.property.firmware", "Firmware") + ": ROC "
                + b.getRocFirmware() + ", AMC " + b.getAmcFirmware());
        jlLicence.setText(b.isLicenceValid()
                ? I18n.getString("view.board.property.licence.valid", "Licensed")
                : I18n.getString("view.board.property.licence.invalid", "Unlicensed"));
        // setSelected fires no action event, so this refresh does not call setActive again.
        jcbActive.setSelected(b.isActive());
    }
}
