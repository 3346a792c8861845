/*
 * Reads the description of an imported list from a process message, copies it into the import
 * model and then reports the import status to the plotter. The tokens hold the board count
 * followed by per-board values. Each per-board field is split, checked against the board count,
 * converted and stored in turn. The first mismatched field stops processing with FAILED, and
 * LOADED is set only when every field matched.
 */
package it.caen.compass.services.handlers;

import it.caen.compass.CompassApp;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.ImportStatus;

import java.util.logging.Logger;

public class ImportedListInfoOutputHandler extends AbstractProcessOutputHandler {

    private static final Logger LOG = Logger.getLogger(ImportedListInfoOutputHandler.class.getName());

    // PROTOCOL:
    // KEY Nboards Nchannels-Nchannels hasWaves hasPSD hasPHA-hasPHA tracesNbits-tracesNbits energyNbits-energyNbits
    public ImportedListInfoOutputHandler() {
        // Eight tokens: the key plus the seven fields of the protocol above.
        super(8);
    }

    @Override
    public void parse(String... tokens) {
        super.parse(tokens);
        CompassModel model = CompassApp.getInstance().getModel();

        // Read the data
        int Nboards = Integer.parseInt(tokens[1]);
        model.getImportModel().setListNboards(Nboards);

        // Per-board fields arrive as dash-separated lists. For example, with Nboards 2, "16-8"
        // gives channel counts 16 and 8. On a length mismatch the method returns early, and values
        // already stored, such as the board count, stay in the model.
        String[] channels = tokens[2].split("-");
        if (channels.length != Nboards) {
            LOG.severe("Import list info: Nchannels array size not compatible with Nboards");
            model.getPlotter().setImportedListInfo(ImportStatus.FAILED);
            return;
        }
        int[] Nchannels = new int[Nboards];
        for (int jb = 0; jb < Nboards; jb++) {
            // Integer.parseInt throws NumberFormatException on non-numeric text, which escapes
            // parse before any status is sent to the plotter.
            Nchannels[jb] = Integer.parseInt(channels[jb]);
        }
        model.getImportModel().setListNchannels(Nchannels);

        // Boolean.parseBoolean yields true only for "true" in any letter case, so any other text
        // reads as false.
        boolean hasWaves = Boolean.parseBoolean(tokens[3]);
        model.getImportModel().setListHasWaves(hasWaves);

        boolean hasPSD = Boolean.parseBoolean(tokens[4]);
        model.getImportModel().setListHasPSD(hasPSD);

        String pha[] = tokens[5].split("-");
        if (pha.length != Nboards) {
            LOG.severe("Import list info: hasPHA array size not compatible with Nboards");
            model.getPlotter().setImportedListInfo(ImportStatus.FAILED);
            return;
        }
        boolean hasPHA[] = new boolean[Nboards];
        for (int jb = 0; jb < Nboards; jb++) {
            hasPHA[jb] = Boolean.parseBoolean(pha[jb]);
        }
        model.getImportModel().setListHasPHA(hasPHA);

        String tracesbits[] = tokens[6].split("-");
        if (tracesbits.length != Nboards) {
            LOG.severe("Import list info: tracesbits array size not compatible with Nboards");
            model.getPlotter().setImportedListInfo(ImportStatus.FAILED);
            return;
        }
        int tracesNBits[] = new int[Nboards];
        for (int jb = 0; jb < Nboards; jb++) {
            tracesNBits[jb] = Integer.parseInt(tracesbits[jb]);
        }
        model.getImportModel().setListTracesNBits(tracesNBits);

        String energybits[] = tokens[7].split("-");
        if (energybits.length != Nboards) {
            LOG.severe("Import list info: energybits array size not compatible with Nboards");
            model.getPlotter().setImportedListInfo(ImportStatus.FAILED);
            return;
        }
        int energyNBits[] = new int[Nboards];
        for (int jb = 0; jb < Nboards; jb++) {
            energyNBits[jb] = Integer.parseInt(energybits[jb]);
        }
        model.getImportModel().setListEnergyNBits(energyNBits);

        // Reached only after all four per-board lists passed their length checks.
        model.getPlotter().setImportedListInfo(ImportStatus.LOADED);
    }
}
