/*
 * Exports and imports the energy calibration of one channel as an XML file holding coefficients
 * P0, P1, P2 and a unit of measure. A channel is picked through a board choice, asked only when
 * several boards exist, followed by a channel dialog; a file is then chosen with an .xml suffix
 * enforced. Export reads the four channel parameters into a memento and writes it after an
 * overwrite check, and import loads the file and sets the same four parameters. Cancelled dialogs
 * end the operation quietly, and file errors are posted to the application event model.
 */
package it.caen.compass.controller.persistence.calibration;

import it.caen.compass.CompassApp;
import it.caen.compass.controller.persistence.JaxbXmlMarshaller;
import it.caen.compass.controller.persistence.Marshaller;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.I18n;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.mementos.EnergyCalibrationMemento;
import it.caen.compass.view.OptionPane;
import it.caen.compass.view.components.BoardSelectionPanel;
import it.caen.compass.view.components.ChannelSelectionPanel;
import it.caen.compass.view.utils.FileChooser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ExportEnergyCalibrationController {

    private final CompassModel model = CompassApp.getInstance().getModel();

    private static final Marshaller<EnergyCalibrationMemento> MARSHALLER = new JaxbXmlMarshaller<>(EnergyCalibrationMemento.class);

    /**
     * Nothing ties the file to a particular channel, so a calibration exported from one channel
     * can be imported into any other.
     */
    public void importEnergyCalibration() {
        Channel channel = getSelectedChannel();

        if (channel == null) {
            return;
        }

        EnergyCalibrationMemento memento = load();

        if (memento == null) {
            return;
        }

        channel.setValue("SW_PARAMETER_CH_ENERGY_CALIBRATION_P0", memento.getC0());
        channel.setValue("SW_PARAMETER_CH_ENERGY_CALIBRATION_P1", memento.getC1());
        channel.setValue("SW_PARAMETER_CH_ENERGY_CALIBRATION_P2", memento.getC2());
        channel.setValue("SW_PARAMETER_CH_ENERGY_CALIBRATION_UDM", memento.getUnitOfMeasure());
    }

    public void exportEnergyCalibration() {
        Channel channel = getSelectedChannel();

        if (channel == null) {
            return;
        }

        EnergyCalibrationMemento memento = new EnergyCalibrationMemento();

        memento.setC0(channel.getDoubleValue("SW_PARAMETER_CH_ENERGY_CALIBRATION_P0"));
        memento.setC1(channel.getDoubleValue("SW_PARAMETER_CH_ENERGY_CALIBRATION_P1"));
        memento.setC2(channel.getDoubleValue("SW_PARAMETER_CH_ENERGY_CALIBRATION_P2"));
        memento.setUnitOfMeasure(channel.getStringValue("SW_PARAMETER_CH_ENERGY_CALIBRATION_UDM"));

        save(memento);
    }

    private Board[] getBoards() {
        return model.getConfiguration().getBoardList().toArray(new Board[0]);
    }

    private EnergyCalibrationMemento load() {
        Path path = getPath(false);

        if (path == null) {
            return null;
        }

        // A chosen path that does not exist ends the import with an error event and no channel
        // values changed.
        if (Files.notExists(path)) {
            LocalizedException lex = new LocalizedException("Selected file doesn't exist", "controller.calibration.error.notfound");
            model.getApplicationEventModel().addErrorEvent(lex);
            
            return null;
        }

        String json;

        try {
            json = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            model.getApplicationEventModel().addErrorEvent(I18n.getString("controller.calibration.load.error.io"), ex);

            return null;
        }

        return MARSHALLER.unmarshall(json);
    }

    private void save(EnergyCalibrationMemento memento) {
        Path path = getPath(true);

        if (path == null) {
            return;
        }

        // Declining the overwrite prompt ends the export without writing; a successful write posts
        // no information event in this class.
        if (Files.exists(path) && !OptionPane.confirm(I18n.getString("controller.calibration.overwrite"))) {
            return;
        }

        try {
            // Written as UTF-8 with CREATE and TRUNCATE_EXISTING, so an existing file is fully
            // replaced by the new content, which load reads back as UTF-8.
            Files.write(path, MARSHALLER.marshall(memento).getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException ex) {
            model.getApplicationEventModel().addErrorEvent(I18n.getString("controller.calibration.save.error.io"), ex);
        }
    }

    private Path getPath(boolean save) {
        FileChooser fc = new FileChooser();

        fc.setFileFilter(new FileNameExtensionFilter("Channel energy calibration files (*.xml)", "xml"));

        int result = save ? fc.showSaveDialog(null) : fc.showOpenDialog(null);

        if (result != JFileChooser.APPROVE_OPTION) {
            return null;
        }

        Path path = fc.getSelectedPath();

        // A name without the exact lowercase .xml ending gets it appended, so calib becomes
        // calib.xml.
        if (!path.getFileName().toString().endsWith(".xml")) {
            return path.resolveSibling(path.getFileName() + ".xml");
        }

        return path;
    }

    private Channel getSelectedChannel() {
        Board[] boards = getBoards();
        Board selectedBoard;

        if (boards == null || boards.length == 0) {
            return null;
        }

        // With one board the board dialog is skipped; with several, Cancel returns null before any
        // channel dialog appears.
        if (boards.length == 1) {
            selectedBoard = boards[0];
        } else {
            BoardSelectionPanel bsp = new BoardSelectionPanel(getBoards());

            if (JOptionPane.showConfirmDialog(null, bsp, I18n.getString("controller.calibration.export.board.select", "Select a board"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION) {
                return null;
            }

            selectedBoard = bsp.getSelectedBoard();
        }

        // Guards against the selection panel giving no board before its channel list is read.
        if (selectedBoard == null) {
            return null;
        }

        ChannelSelectionPanel csp = new ChannelSelectionPanel();

        // The channel dialog is shown even in a single-board setup, so the user always confirms a
        // channel, and Cancel there returns null.
        csp.setChannels(selectedBoard.getChannelList().toArray(new Channel[0]));

        if (JOptionPane.showConfirmDialog(null, csp, I18n.getString("controller.calibration.export.channel.select", "Select a channel"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION) {
            return null;
        }

        return csp.getSelectedChannel();
    }

}
