package it.caen.compass.controller.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import it.caen.compass.model.Configuration;
import it.caen.compass.model.factories.BoardFactory;
import it.caen.compass.model.mementos.BoardMemento;
import it.caen.compass.model.mementos.ConfigurationMemento;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The project settings (a configuration holding a board) survive being saved to XML and loaded back.
 */
class ConfigurationControllerTest {

    // Mementos are compared through their XML: ChannelMemento.equals needs the running application,
    // and JAXB loads empty lists back as null.
    @Test
    void settingsSavedAndLoadedBackAreEqual(@TempDir Path dir) throws Exception {
        Configuration config = new Configuration();
        config.setParameterDescriptors(ConfigurationController.createDefaultParameterDescriptorList());
        config.setBoardList(new ArrayList<>(List.of(new BoardFactory().createRandom_ListImport(
                config.getParameterDescriptors(), 0, 4, true, false, 14, 15))));
        ConfigurationMemento memento = config.saveToMemento();

        Path settings = dir.resolve("settings.xml");
        ConfigurationController.save(settings, memento);
        ConfigurationMemento loaded = ConfigurationController.load(settings);

        BoardMemento board = memento.getBoards().get(0);
        BoardMemento loadedBoard = loaded.getBoards().get(0);
        assertEquals(board.getId(), loadedBoard.getId());
        assertEquals(board.getRocFirmware(), loadedBoard.getRocFirmware());
        assertEquals(4, loadedBoard.getChannelList().size());
        Path again = dir.resolve("again.xml");
        ConfigurationController.save(again, loaded);
        assertEquals(Files.readString(settings), Files.readString(again));
    }

}
