/*
 * Exports and imports the energy calibration of a whole board as an XML file: a board-level
 * default plus one entry per channel, each with coefficients P0, P1, P2 and a unit of measure.
 * Both operations first pick a board, asking the user only when several are configured, then
 * choose a file through a dialog that enforces an .xml suffix. Export reads the parameters into a
 * memento and writes it after an overwrite check. Import reads the file, checks the channel count
 * and writes the values back. Cancelled dialogs end the operation early, and failures are posted
 * to the application event model.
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
import it.caen.compass.model.mementos.BoardEnergyCalibrationMemento;
import it.caen.compass.model.mementos.EnergyCalibrationMemento;
import it.caen.compass.view.OptionPane;
import it.caen.compass.view.components.BoardSelectionPanel;
import it.caen.compass.view.utils.FileChooser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ExportBoardEnergyCalibrationController {

    /**
     * Shared by import and export, so one memento class defines both the written and the read
     * format.
     */
    private static final Marshaller<BoardEnergyCalibrationMemento> MARSHALLER = new JaxbXmlMarshaller<>(BoardEnergyCalibrationMemento.class);

    private final CompassModel model = CompassApp.getInstance().getModel();

    /**
     * Each step returns early on a null from the board picker or the loader, which covers a
     * cancelled dialog as well as a missing or unreadable file.
     */
    public void importEnergyCalibration() {
        Board board = getSelectedBoard();

        if (board == null) {
            return;
        }

        BoardEnergyCalibrationMemento memento = load();

        if (memento == null) {
            return;
        }

        // The check runs before any value is set, so a mismatch leaves the board untouched; a
        // 16-channel board and a file with 8 channel entries produce only an error event.
        if (board.getChannelCount() != memento.getChannels().length) {
            LocalizedException lex = new LocalizedException("Channel count mismatch", "controller.calibration.energy.error.channelcountmismatch");
            model.getApplicationEventModel().addErrorEvent(lex);
            return;
        }

        board.setValue("SW_PARAMETER_CH_ENERGY_CALIBRATION_P0", memento.getDefaultCalibration().getC0());
        board.setValue("SW_PARAMETER_CH_ENERGY_CALIBRATION_P1", memento.getDefaultCalibration().getC1());
        board.setValue("SW_PARAMETER_CH_ENERGY_CALIBRATION_P2", memento.getDefaultCalibration().getC2());
        board.setValue("SW_PARAMETER_CH_ENERGY_CALIBRATION_UDM", memento.getDefaultCalibration().getUnitOfMeasure());

        // Entry i of the file goes to channel i, so calibrations are matched by position, not by
        // any channel identity.
        for (int i = 0; i < board.getChannelCount(); i++) {
            EnergyCalibrationMemento cm = memento.getChannels()[i];
            Channel channel = board.getChannel(i);

            channel.setValue("SW_PARAMETER_CH_ENERGY_CALIBRATION_P0", cm.getC0());
            channel.setValue("SW_PARAMETER_CH_ENERGY_CALIBRATION_P1", cm.getC1());
            channel.setValue("SW_PARAMETER_CH_ENERGY_CALIBRATION_P2", cm.getC2());
            channel.setValue("SW_PARAMETER_CH_ENERGY_CALIBRATION_UDM", cm.getUnitOfMeasure());
        }
        
        model.getApplicationEventModel().addInformationEvent("controller.calibration.export.success", "Calibration has been successfully exported");
    }

    public void exportEnergyCalibration() {
        Board board = getSelectedBoard();

        if (board == null) {
            return;
        }

        BoardEnergyCalibrationMemento memento = new BoardEnergyCalibrationMemento();

        EnergyCalibrationMemento dc = new EnergyCalibrationMemento();
        dc.setC0(board.getDoubleValue("SW_PARAMETER_CH_ENERGY_CALIBRATION_P0"));
        dc.setC1(board.getDoubleValue("SW_PARAMETER_CH_ENERGY_CALIBRATION_P1"));
        dc.setC2(board.getDoubleValue("SW_PARAMETER_CH_ENERGY_CALIBRATION_P2"));
        dc.setUnitOfMeasure(board.getStringValue("SW_PARAMETER_CH_ENERGY_CALIBRATION_UDM"));

        memento.setDefaultCalibration(dc);

        // Sized from getChannelCount and filled by index, so the written array follows the board's
        // channel order that import relies on.
        EnergyCalibrationMemento[] arr = new EnergyCalibrationMemento[board.getChannelCount()];

        for (int i = 0; i < board.getChannelCount(); i++) {
            arr[i] = new EnergyCalibrationMemento();

            Channel channel = board.getChannel(i);

            arr[i].setC0(channel.getDoubleValue("SW_PARAMETER_CH_ENERGY_CALIBRATION_P0"));
            arr[i].setC1(channel.getDoubleValue("SW_PARAMETER_CH_ENERGY_CALIBRATION_P1"));
            arr[i].setC2(channel.getDoubleValue("SW_PARAMETER_CH_ENERGY_CALIBRATION_P2"));
            arr[i].setUnitOfMeasure(channel.getStringValue("SW_PARAMETER_CH_ENERGY_CALIBRATION_UDM"));
        }

        memento.setChannels(arr);

        save(memento);
    }

    private Board[] getBoards() {
        return model.getConfiguration().getBoardList().toArray(new Board[0]);
    }

    private BoardEnergyCalibrationMemento load() {
        Path path = getPath(false);

        if (path == null) {
            return null;
        }

        // A path that does not exist is reported as an error event and null is returned instead of
        // throwing.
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

    private void save(BoardEnergyCalibrationMemento memento) {
        Path path = getPath(true);

        if (path == null) {
            return;
        }

        // An existing file is replaced only after the user confirms; declining ends the export
        // without writing or posting any event.
        if (Files.exists(path) && !OptionPane.confirm(I18n.getString("controller.calibration.overwrite"))) {
            return;
        }

        try {
            // The marshalled string is written as UTF-8, the same charset load decodes with.
            Files.write(path, MARSHALLER.marshall(memento).getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
            
            model.getApplicationEventModel().addInformationEvent("controller.calibration.export.success", "Calibration has been successfully exported");
            
        } catch (IOException ex) {
            model.getApplicationEventModel().addErrorEvent(I18n.getString("controller.calibration.save.error.io"), ex);
        }
    }

    private Path getPath(boolean save) {
        FileChooser fc = new FileChooser();

        fc.setFileFilter(new FileNameExtensionFilter("Board energy calibration files (*.xml)", "xml"));

        int result = save ? fc.showSaveDialog(null) : fc.showOpenDialog(null);

        if (result != JFileChooser.APPROVE_OPTION) {
            return null;
        }

        Path path = fc.getSelectedPath();

        // The suffix check is case-sensitive: choosing cal gives cal.xml, while cal.XML becomes
        // cal.XML.xml.
        if (!path.getFileName().toString().endsWith(".xml")) {
            return path.resolveSibling(path.getFileName() + ".xml");
        }

        return path;
    }

    /**
     * Zero boards gives null without a dialog and one board is returned directly; with several,
     * cancelling the selection dialog gives null.
     */
    private Board getSelectedBoard() {
        Board[] boards = getBoards();

        if (boards == null || boards.length == 0) {
            return null;
        }

        if (boards.length == 1) {
            return boards[0];
        }

        BoardSelectionPanel bsp = new BoardSelectionPanel(getBoards());

        if (JOptionPane.showConfirmDialog(null, bsp, I18n.getString("controller.calibration.export.board.select", "Select a board"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION) {
            return null;
        }

        return bsp.getSelectedBoard();
    }

}
