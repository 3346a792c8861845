/*
 * Drives the application through its harness to import spectra and lists, then checks the state
 * sequence and the imported configuration. Each test calls start, triggers an action, supplies
 * files through choose, waits for an ApplicationState and closes. Listeners on the state model
 * record every transition, so a refused import or a failed start can be judged by the states it
 * passes through.
 */
package it.caen.compass.controller.strategies;

import static it.caen.compass.Harness.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.StateModel;
import it.caen.compass.view.ActionManager.ActionKey;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Spectrum and list files imported from READY open through the plot program's stand-in; closing returns to READY.
 */
class ImportTest {

    @TempDir
    Path dir;

    /**
     * Writes seven counts, so the same content gives 5 bins as TKA and 7 as plain text.
     */
    private Path spectrum(String name) throws Exception {
        return Files.writeString(dir.resolve(name), "0\n3\n12\n40\n12\n3\n0\n");
    }

    @Test
    void spectrumOpensAndAMissingOneIsRefused() throws Exception {
        start();
        act(ActionKey.IMPORT_SPECTRUM);
        choose(spectrum("peak.tka"));
        await(ApplicationState.SPECTRUM_OPEN, 30);
        assertEquals(5, model().getConfiguration().getBoard(0).getMaxImportedEbin()); // TKA: live and real time, 5 bins
        close();

        List<Object> states = new CopyOnWriteArrayList<>();
        // Registered after close, so only the states of the second import are recorded.
        model().getStateModel().addPropertyChangeListener(StateModel.PROP_CURRENTSTATE, e -> states.add(e.getNewValue()));
        act(ActionKey.IMPORT_SPECTRUM);
        choose(dir.resolve("missing.tka"));
        // Requiring more than one recorded change keeps a lone READY from ending the wait before
        // the import was attempted.
        waitFor("back to READY", 30, () -> states.size() > 1 && states.get(states.size() - 1) == ApplicationState.READY);
        assertFalse(states.contains(ApplicationState.SPECTRUM_OPEN), states.toString());
    }

    @Test
    void spectraOfOneFolderOpenAsTheirSum() throws Exception {
        start();
        act(ActionKey.SUM_SPECTRA);
        choose(spectrum("a.txt"), spectrum("b.txt"));
        await(ApplicationState.SPECTRASUM_OPEN, 30);
        // As plain text all seven lines are bins, so the summed files still span 7.
        assertEquals(7, model().getConfiguration().getBoard(0).getMaxImportedEbin());
        close();
    }

    @Test
    void csvListOpensWithItsBoardsAndChannelsAndIsReprocessed() throws Exception {
        start();
        Path list = Files.writeString(dir.resolve("list.csv"), "BOARD;CHANNEL;TIMETAG;ENERGY;ENERGYSHORT;FLAGS\n"
            + "0;0;1000;812;100;0x0\n0;2;2000;1300;160;0x0\n1;3;2500;4000;500;0x0\n");
        act(ActionKey.IMPORT_LIST);
        choose(list);
        await(ApplicationState.LIST_OPEN, 30);
        // The list names boards 0 and 1, giving two boards.
        assertEquals(2, model().getConfiguration().getBoardList().size());
        // The channel count is the highest channel index plus one: board 0 lists channels 0 and 2,
        // giving 3, and board 1 lists channel 3, giving 4.
        assertEquals(3, model().getConfiguration().getBoardList().get(0).getChannelCount());
        assertEquals(4, model().getConfiguration().getBoardList().get(1).getChannelCount());

        play("START_ACQUISITION");
        await(ApplicationState.REPROCESSING, 30);
        play("STOP_ACQUISITION");
        await(ApplicationState.LIST_OPEN, 30);

        // a start that fails returns to the open list
        List<Object> states = new CopyOnWriteArrayList<>();
        model().getStateModel().addPropertyChangeListener(StateModel.PROP_CURRENTSTATE, e -> states.add(e.getNewValue()));
        // Set on the Swing event thread; the change is committed, so the state passes through
        // COMMITTING before LIST_OPEN returns.
        SwingUtilities.invokeAndWait(() -> model().getConfiguration().getAcquisitionModel().setSaveSpectraOnStop(true));
        waitFor("the setting's commit", 30, () -> states.contains(ApplicationState.COMMITTING));
        await(ApplicationState.LIST_OPEN, 30);
        // The run folder exists before the start so that the start fails, and the dialog it raises
        // is answered with OK.
        Files.createDirectories(dir.resolve("list/DAQ/run"));
        play("START_ACQUISITION");
        answer(JOptionPane.OK_OPTION);
        await(ApplicationState.LIST_OPEN, 30);
        close();
    }
}
