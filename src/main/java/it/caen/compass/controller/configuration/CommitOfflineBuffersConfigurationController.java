/*
 * Pushes the model's current configuration to the plotter and to the sorting switch of the DPP
 * client, sending only the values that differ from the last committed snapshot, or every value
 * when nothing has been committed yet. call() takes a memento of the live configuration and works
 * out three sorting flags. It then commits acquisition settings, board properties, board
 * parameters, time-correlation settings and virtual-channel settings, in that order. A
 * ConsistencyException or SetParameterException raised during a pass goes to a handler for its
 * scope (channel, group or board). The handler records an event and writes the reported value back
 * into the live model, then the whole pass is retried on a fresh snapshot. The final snapshot
 * becomes the last committed configuration only after a pass completes.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.ParameterDescriptorController;
import it.caen.compass.controller.PathController;
import it.caen.compass.model.AcquisitionMode;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.FileFormatSpectrum;
import it.caen.compass.model.Group;
import it.caen.compass.model.I18n;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.SavingOptionList;
import it.caen.compass.model.SpectrumType;
import it.caen.compass.model.filters.CoincidenceMode;
import it.caen.compass.model.filters.EvtBldMode;
import it.caen.compass.model.mementos.AcquisitionMemento;
import it.caen.compass.model.mementos.BoardMemento;
import it.caen.compass.model.mementos.ChannelMemento;
import it.caen.compass.model.mementos.ConfigurationMemento;
import it.caen.compass.model.mementos.GroupMemento;
import it.caen.compass.model.mementos.ParameterMemento;
import it.caen.compass.model.mementos.TimeCorrelationsMemento;
import it.caen.compass.model.mementos.VirtualChannelsMemento;
import it.caen.compass.model.parameters.ParameterDescriptor;
import it.caen.spectroscopy.DppClient;

import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

/**
 * Configuration commit for offline acquisition.
 */
public class CommitOfflineBuffersConfigurationController implements Callable<Boolean> {

    private static final Logger LOG = Logger.getLogger(CommitOfflineBuffersConfigurationController.class.getName());

    /**
     * Gives access to the model: the configuration, the plotter, the DPP client and the
     * application event model are all reached through it on every use.
     */
    private final CompassController controller;

    /**
     * Default constructor
     *
     * @param controller the controller
     */
    public CommitOfflineBuffersConfigurationController(CompassController controller) {
        this.controller = controller;
    }

    /**
     * Returns true once a full pass has committed. It returns false only if a handler declines to
     * recover. Any other exception, including the LocalizedException thrown when the sorting
     * switch fails, propagates out and leaves the last committed configuration unchanged.
     */
    @Override
    public Boolean call() throws Exception {
        LOG.finest("Offline buffers configuration commit started");

        try {
            Configuration config = controller.getModel().getConfiguration();
            // Null before the first commit; each step then treats every value as changed and sends
            // it.
            ConfigurationMemento committed = config.getLastCommittedConfiguration();
            ConfigurationMemento pending = null;
            boolean done = false;
            do {
                try {
                    // Re-snapshotted on every pass, so values that a handler corrected in the live
                    // model are part of the retry.
                    pending = config.saveToMemento();

                    // calculate whether sorting is necessary
                    Boolean acquisitionSorting = pending.getAcquisitionMemento().isDataSocket()
                            || (pending.getAcquisitionMemento().getSavingOptionList() == SavingOptionList.SINGLEFILE
                            && pending.getAcquisitionMemento().isListTimeSorted());
                    // Each flag records whether one feature needs sorting on its own. A step that
                    // changes one feature ORs its freshly computed need with the other two flags,
                    // so the client gets the combined answer. For example, if coincidence mode
                    // becomes SINGLES while the list is SINGLEFILE and time sorted, the client
                    // still receives true.
                    Boolean timeCorrelationsSorting = pending.getTimeCorrelationsMemento().getCoincidenceMode() != CoincidenceMode.SINGLES;
                    Boolean virtualChannelsSorting = pending.getVirtualChannelsMemento().getEvtBldMode() != EvtBldMode.NONE;

                    // Only the other two features' flags are passed, because this step recomputes
                    // its own need from the pending memento.
                    commitAcquisitionConfiguration(pending.getAcquisitionMemento(), committed == null ? null : committed.getAcquisitionMemento(),
                            timeCorrelationsSorting,
                            virtualChannelsSorting);
                    // Sends label, active and connected for each board before the board parameters
                    // are committed.
                    commitAllProperties(pending, committed);
                    // Commits every board's parameters through a separate per-board controller,
                    // which runs synchronously. An exception thrown there ends the current pass.
                    commitAllParameters(pending, committed);
                    commitTimeCorrelationsModel(pending.getTimeCorrelationsMemento(),
                            committed == null ? null : committed.getTimeCorrelationsMemento(),
                            acquisitionSorting,
                            virtualChannelsSorting);
                    commitVirtualChannelsModel(pending.getVirtualChannelsMemento(),
                            committed == null ? null : committed.getVirtualChannelsMemento(),
                            acquisitionSorting,
                            timeCorrelationsSorting);

                    // Reached only when all five steps finished without throwing. A handled
                    // exception skips it, so the loop runs again.
                    done = true;

                } catch (ConsistencyException ex) {
                    // Every handler shown corrects the model and returns true, so control loops
                    // back. Because committed is not updated on failure, the retry resends every
                    // difference again, including values the failed pass had already sent.
                    if (!handleConsistencyException(ex)) {
                        return false;
                    }
                } catch (SetParameterException ex) {
                    if (!handleSetParameterException(ex)) {
                        return false;
                    }
                }
            } while (!done);
            // Stores the snapshot from the successful pass, which becomes the baseline for the
            // next commit's comparisons.
            config.setLastCommittedConfiguration(pending);
            return true;

        } finally {
            // Runs on success, on a false return and when an exception propagates.
            LOG.finest("Configuration commit ended");
        }
    }

    /**
     * Sends the coincidence settings as global values (no board id) and switches sorting when the
     * coincidence mode changes.
     */
    private void commitTimeCorrelationsModel(TimeCorrelationsMemento pending, TimeCorrelationsMemento committed,
            Boolean acquisitionSorting, Boolean virtualChannelsSorting) {
        // A whole-memento equality check skips every per-field comparison when nothing changed. A
        // null committed never matches a non-null pending, so the first commit sends everything.
        if (Objects.equals(pending, committed)) {
            //they are the same, nothing to change
            return;
        }
        // The mode is sent by enum name, and sorting is re-evaluated only when the mode itself
        // changed.
        if (committed == null || !Objects.equals(committed.getCoincidenceMode(), pending.getCoincidenceMode())) {
            controller.getModel().getPlotter().sendValue("coincidenceMode", null, -1, pending.getCoincidenceMode().name());
            boolean sorting = acquisitionSorting || virtualChannelsSorting;
            // SINGLES is the only mode that needs no sorting from this feature, so any other mode
            // turns sorting on no matter what the other two flags say.
            sorting = sorting || pending.getCoincidenceMode() != CoincidenceMode.SINGLES;
            try {
                // Failure is wrapped in a LocalizedException, which call() does not retry, so the
                // whole commit aborts.
                controller.getModel().getDppClient().setSortingEnabled(sorting);
            } catch (Exception ex) {
                //TODO log
                throw new LocalizedException(I18n.getString("configuration.commit.error.datasorting.commit"));
            }
        }
        if (committed == null || !Objects.equals(committed.getReferenceChannel(), pending.getReferenceChannel())) {
            controller.getModel().getPlotter().sendValue("referenceChannel", null, -1, pending.getReferenceChannel());
        }
        if (committed == null || !Objects.equals(committed.getReferenceBoard(), pending.getReferenceBoard())) {
            controller.getModel().getPlotter().sendValue("referenceBoard", null, -1, pending.getReferenceBoard());
        }
        if (committed == null || !Objects.equals(committed.getCoincidenceWindow(), pending.getCoincidenceWindow())) {
            // Formatted with three decimals through the US formatter, so a window of 12.5 is sent
            // as "12.500".
            controller.getModel().getPlotter().sendValue("coincidenceWindow", null, -1, I18n.formatUS("%.3f", pending.getCoincidenceWindow()));
        }
    }

    /**
     * Sends the event-builder and virtual-channel settings as global values and switches sorting
     * when the event-builder mode changes. It follows the same diff-per-field pattern as the
     * time-correlation commit.
     */
    private void commitVirtualChannelsModel(VirtualChannelsMemento pending, VirtualChannelsMemento committed,
            Boolean acquisitionSorting, Boolean timeCorrelationsSorting) {
        if (Objects.equals(pending, committed)) {
            //they are the same, nothing to change
            return;
        }
        if (committed == null || !Objects.equals(committed.getEvtBldMode(), pending.getEvtBldMode())) {
            controller.getModel().getPlotter().sendValue("evtBldMode", null, -1, pending.getEvtBldMode().name());
            boolean sorting = acquisitionSorting || timeCorrelationsSorting;
            // Only EvtBldMode.NONE leaves this feature's sorting need off.
            sorting = sorting || pending.getEvtBldMode() != EvtBldMode.NONE;
            try {
                controller.getModel().getDppClient().setSortingEnabled(sorting);
            } catch (Exception ex) {
                //TODO log
                throw new LocalizedException(I18n.getString("configuration.commit.error.datasorting.commit"));
            }
        }

        if (committed == null || !Objects.equals(committed.getEvtBldNCh(), pending.getEvtBldNCh())) {
            // Integer settings use %d, so 4 is sent as "4".
            controller.getModel().getPlotter().sendValue("evtBldNCh", null, -1, I18n.formatUS("%d", pending.getEvtBldNCh()));
        }

        // Exactly eight channel slots are compared and sent under keys evtBldChannels0 to
        // evtBldChannels7. Index 3, for example, goes out as "evtBldChannels3" with the memento's
        // value unchanged.
        for (int i = 0; i < 8; i++) {
            if (committed == null || !Objects.equals(committed.getEvtBldChannels(i), pending.getEvtBldChannels(i))) {
                controller.getModel().getPlotter().sendValue("evtBldChannels" + i, null, -1, pending.getEvtBldChannels(i));
            }
        }

        if (committed == null || !Objects.equals(committed.getEvtBldMajority(), pending.getEvtBldMajority())) {
            controller.getModel().getPlotter().sendValue("evtBldMajority", null, -1, I18n.formatUS("%d", pending.getEvtBldMajority()));
        }

        if (committed == null || !Objects.equals(committed.getEvtBldTimeWindow(), pending.getEvtBldTimeWindow())) {
            controller.getModel().getPlotter().sendValue("evtBldTimeWindow", null, -1, I18n.formatUS("%.3f", pending.getEvtBldTimeWindow()));
        }

        if (committed == null || !Objects.equals(committed.getVirtualChannelEbin(), pending.getVirtualChannelEbin())) {
            // The bin counts use %d, while the time limits, gain and calibration coefficients
            // below use three-decimal formatting.
            controller.getModel().getPlotter().sendValue("virtualChannelEbin", null, -1, I18n.formatUS("%d", pending.getVirtualChannelEbin()));
        }

        if (committed == null || !Objects.equals(committed.getVirtualChannelPSDbin(), pending.getVirtualChannelPSDbin())) {
            controller.getModel().getPlotter().sendValue("virtualChannelPSDbin", null, -1, I18n.formatUS("%d", pending.getVirtualChannelPSDbin()));
        }

        if (committed == null || !Objects.equals(committed.getVirtualChannelTbin(), pending.getVirtualChannelTbin())) {
            controller.getModel().getPlotter().sendValue("virtualChannelTbin", null, -1, I18n.formatUS("%d", pending.getVirtualChannelTbin()));
        }

        if (committed == null || !Objects.equals(committed.getVirtualChannelTmin(), pending.getVirtualChannelTmin())) {
            controller.getModel().getPlotter().sendValue("virtualChannelTmin", null, -1, I18n.formatUS("%.3f", pending.getVirtualChannelTmin()));
        }

        if (committed == null || !Objects.equals(committed.getVirtualChannelTmax(), pending.getVirtualChannelTmax())) {
            controller.getModel().getPlotter().sendValue("virtualChannelTmax", null, -1, I18n.formatUS("%.3f", pending.getVirtualChannelTmax()));
        }

        if (committed == null || !Objects.equals(committed.getVirtualChannelTOFbin(), pending.getVirtualChannelTOFbin())) {
            controller.getModel().getPlotter().sendValue("virtualChannelTOFbin", null, -1, I18n.formatUS("%d", pending.getVirtualChannelTOFbin()));
        }

        if (committed == null || !Objects.equals(committed.getVirtualChannelTOFmin(), pending.getVirtualChannelTOFmin())) {
            controller.getModel().getPlotter().sendValue("virtualChannelTOFmin", null, -1, I18n.formatUS("%.3f", pending.getVirtualChannelTOFmin()));
        }

        if (committed == null || !Objects.equals(committed.getVirtualChannelTOFmax(), pending.getVirtualChannelTOFmax())) {
            controller.getModel().getPlotter().sendValue("virtualChannelTOFmax", null, -1, I18n.formatUS("%.3f", pending.getVirtualChannelTOFmax()));
        }

        if (committed == null || !Objects.equals(committed.getVirtualChannelE2dbin(), pending.getVirtualChannelE2dbin())) {
            controller.getModel().getPlotter().sendValue("virtualChannelE2dbin", null, -1, I18n.formatUS("%d", pending.getVirtualChannelE2dbin()));
        }

        if (committed == null || !Objects.equals(committed.getVirtualChannelPSD2dbin(), pending.getVirtualChannelPSD2dbin())) {
            controller.getModel().getPlotter().sendValue("virtualChannelPSD2dbin", null, -1, I18n.formatUS("%d", pending.getVirtualChannelPSD2dbin()));
        }

        if (committed == null || !Objects.equals(committed.getVirtualChannelCoarseGain(), pending.getVirtualChannelCoarseGain())) {
            controller.getModel().getPlotter().sendValue("virtualChannelCoarseGain", null, -1, I18n.formatUS("%.3f", pending.getVirtualChannelCoarseGain()));
        }

        if (committed == null || !Objects.equals(committed.getVirtualChannelCalibrationC0(), pending.getVirtualChannelCalibrationC0())) {
            controller.getModel().getPlotter().sendValue("virtualChannelCalibrationC0", null, -1, I18n.formatUS("%.3f", pending.getVirtualChannelCalibrationC0()));
        }

        if (committed == null || !Objects.equals(committed.getVirtualChannelCalibrationC1(), pending.getVirtualChannelCalibrationC1())) {
            controller.getModel().getPlotter().sendValue("virtualChannelCalibrationC1", null, -1, I18n.formatUS("%.3f", pending.getVirtualChannelCalibrationC1()));
        }

        if (committed == null || !Objects.equals(committed.getVirtualChannelCalibrationC2(), pending.getVirtualChannelCalibrationC2())) {
            controller.getModel().getPlotter().sendValue("virtualChannelCalibrationC2", null, -1, I18n.formatUS("%.3f", pending.getVirtualChannelCalibrationC2()));
        }

        if (committed == null || !Objects.equals(committed.getVirtualChannelCalibrationUnit(), pending.getVirtualChannelCalibrationUnit())) {
            // The calibration unit is sent as the memento's string, with no formatting.
            controller.getModel().getPlotter().sendValue("virtualChannelCalibrationUnit", null, -1, pending.getVirtualChannelCalibrationUnit());
        }

    }

    /**
     * Compares each acquisition field with the committed memento and hands changed ones to
     * commitAcquisitionProperty under its property key. Three of the fields also re-evaluate the
     * sorting switch.
     */
    private void commitAcquisitionConfiguration(AcquisitionMemento pending, AcquisitionMemento committed,
            Boolean timeCorrelationsSorting, Boolean virtualChannelsSorting) {
        if (Objects.equals(pending, committed)) {
            //they are the same, nothing to change
            return;
        }

        if (committed == null || !Objects.equals(pending.getRunId(), committed.getRunId())) {
            // A run id change also sends the output data folder derived from the new id.
            commitAcquisitionProperty("runId", pending.getRunId());
        }
        if (committed == null || !Objects.equals(pending.isAutoIncrementRunId(), committed.isAutoIncrementRunId())) {
            commitAcquisitionProperty("autoIncrementRunId", pending.isAutoIncrementRunId());
        }

        if (committed == null || !Objects.equals(pending.getAcquisitionMode(), committed.getAcquisitionMode())) {
            commitAcquisitionProperty("acquisitionMode", pending.getAcquisitionMode());
        }
        if (committed == null || !Objects.equals(pending.isAutoTriggerEnabled(), committed.isAutoTriggerEnabled())) {
            commitAcquisitionProperty("autoTriggerEnabled", pending.isAutoTriggerEnabled());
        }

        if (committed == null || !Objects.equals(pending.isSaveOffline(), committed.isSaveOffline())) {
            commitAcquisitionProperty("saveOffline", pending.isSaveOffline());
        }
        if (committed == null || !Objects.equals(pending.isSaveRaw(), committed.isSaveRaw())) {
            commitAcquisitionProperty("saveRaw", pending.isSaveRaw());
        }
        if (committed == null || !Objects.equals(pending.isSaveUnfiltered(), committed.isSaveUnfiltered())) {
            commitAcquisitionProperty("saveUnfiltered", pending.isSaveUnfiltered());
        }
        if (committed == null || !Objects.equals(pending.isSaveFiltered(), committed.isSaveFiltered())) {
            commitAcquisitionProperty("saveFiltered", pending.isSaveFiltered());
        }
        if (committed == null || !Objects.equals(pending.getFileFormatList(), committed.getFileFormatList())) {
            commitAcquisitionProperty("fileFormatList", pending.getFileFormatList());
        }
        if (committed == null || !Objects.equals(pending.isLimitedFileSize(), committed.isLimitedFileSize())) {
            commitAcquisitionProperty("limitedFileSize", pending.isLimitedFileSize());
        }
        if (committed == null || !Objects.equals(pending.getFileSize(), committed.getFileSize())) {
            commitAcquisitionProperty("fileSize", pending.getFileSize());
        }
        if (committed == null || !Objects.equals(pending.getSavingOptionList(), committed.getSavingOptionList())) {
            // Changing the saving option re-evaluates sorting, since single-file output can
            // require time-sorted data.
            commitAcquisitionProperty("savingOptionList", pending.getSavingOptionList());

            boolean sorting = timeCorrelationsSorting || virtualChannelsSorting || pending.isDataSocket();
            // Here && binds tighter than ||, so the added term is "SINGLEFILE and list time
            // sorted". With MULTIFILE and no other feature active, sorting is false.
            sorting = sorting || pending.getSavingOptionList() == SavingOptionList.SINGLEFILE && pending.isListTimeSorted();
            try {
                controller.getModel().getDppClient().setSortingEnabled(sorting);
            } catch (Exception ex) {
                //TODO log
                throw new LocalizedException(I18n.getString("configuration.commit.error.datasorting.commit"));
            }
        }
        if (committed == null || !Objects.equals(pending.isListTimeSorted(), committed.isListTimeSorted())) {
            // The key sent is "listTimeSorting", not the getter's name. Sorting is computed the
            // same way as for the saving option, so if all three fields changed the client is
            // called three times with the same value.
            commitAcquisitionProperty("listTimeSorting", pending.isListTimeSorted());

            boolean sorting = timeCorrelationsSorting || virtualChannelsSorting || pending.isDataSocket();
            sorting = sorting || pending.getSavingOptionList() == SavingOptionList.SINGLEFILE && pending.isListTimeSorted();
            try {
                controller.getModel().getDppClient().setSortingEnabled(sorting);
            } catch (Exception ex) {
                //TODO log
                throw new LocalizedException(I18n.getString("configuration.commit.error.datasorting.commit"));
            }
        }
        if (committed == null || !Objects.equals(pending.isDataSocket(), committed.isDataSocket())) {
            commitAcquisitionProperty("dataSocket", pending.isDataSocket());

            // The terms are ordered differently, but the result is the same as in the two blocks
            // above.
            boolean sorting = timeCorrelationsSorting || virtualChannelsSorting || (pending.getSavingOptionList() == SavingOptionList.SINGLEFILE && pending.isListTimeSorted());
            sorting = sorting || pending.isDataSocket();
            try {
                controller.getModel().getDppClient().setSortingEnabled(sorting);
            } catch (Exception ex) {
                //TODO log
                throw new LocalizedException(I18n.getString("configuration.commit.error.datasorting.commit"));
            }
        }
        if (committed == null || !Objects.equals(pending.getEnergyFormatList(), committed.getEnergyFormatList())) {
            commitAcquisitionProperty("energyFormatList", pending.getEnergyFormatList());
        }
        if (committed == null || !Objects.equals(pending.isSaveSpectraOnStop(), committed.isSaveSpectraOnStop())) {
            commitAcquisitionProperty("saveSpectraOnStop", pending.isSaveSpectraOnStop());
        }
        if (committed == null || !Objects.equals(pending.isPeriodicSpectraSaving(), committed.isPeriodicSpectraSaving())) {
            commitAcquisitionProperty("periodicSpectraSaving", pending.isPeriodicSpectraSaving());
        }
        if (committed == null || !Objects.equals(pending.getSpectraAutomaticSavePeriod(), committed.getSpectraAutomaticSavePeriod())) {
            commitAcquisitionProperty("spectraAutomaticSavePeriod", pending.getSpectraAutomaticSavePeriod());
        }
        // The spectrum formats and the per-type saving flags are each sent as a full set of every
        // SpectrumType, with the whole memento passed along. On the first commit this happens
        // unconditionally; otherwise only after a per-type difference is found.
        if (committed == null) {
            //we don't know from what to commit, we commit all
            commitAcquisitionProperty("fileFormatSpectrum", pending);
        } else {
            for (SpectrumType type : SpectrumType.values()) {
                FileFormatSpectrum fileFormatSpectrum = pending.getFileFormatSpectrum(type);
                if (!Objects.equals(fileFormatSpectrum, committed.getFileFormatSpectrum(type))) {
                    commitAcquisitionProperty("fileFormatSpectrum", pending);
                }
            }
        }
        if (committed == null) {
            //we don't know from what to commit, we commit all
            commitAcquisitionProperty("spectrumTypeEventSavingEnabled", pending);
        } else {
            for (SpectrumType type : SpectrumType.values()) {
                boolean b = pending.isSpectrumTypeSavingEnabled(type);
                if (!Objects.equals(b, committed.isSpectrumTypeSavingEnabled(type))) {
                    commitAcquisitionProperty("spectrumTypeEventSavingEnabled", pending);
                    // One difference is enough, because the call already sends every type.
                    break;
                }
            }

        }
    }

    /**
     * Maps a property key to one or more plotter messages, or to a client call. newValue is cast
     * to the type that key expects, so a mismatch throws ClassCastException and a null Boolean or
     * Double fails on unboxing. A key with no case does nothing.
     */
    private void commitAcquisitionProperty(String propertyName, Object newValue) {
        switch (propertyName) {
            case "runId": {
                String runId = (String) newValue;
                controller.getModel().getPlotter().sendValue("runId", null, -1, runId);
                // The folder is resolved from the live configuration rather than the memento, then
                // sent as an absolute, normalized path string.
                PathController pc = new PathController(controller.getModel().getConfiguration());
                Path outputDataFolder = pc.getDaqFolderPathForId(runId);
                controller.getModel().getPlotter().sendValue("outputDataFolder", null, -1, outputDataFolder.toAbsolutePath().normalize().toString());
            }
            break;
            case "autoIncrementRunId": {
                Boolean b = (Boolean) newValue;
                // Booleans in this method are sent uppercase, as "TRUE" or "FALSE".
                controller.getModel().getPlotter().sendValue("autoIncrementRunId", null, -1, Boolean.toString(b).toUpperCase());
            }
            break;
            case "acquisitionMode": {
                AcquisitionMode am = (AcquisitionMode) newValue;
                controller.getModel().getPlotter().sendValue("acquisitionMode", null, -1, am.name());
            }
            break;
            case "saveOffline": {
                DppClient client = controller.getModel().getDppClient();
                try {
                    // A client failure becomes a LocalizedException that keeps the cause and uses
                    // a fallback text when the key is missing. call() does not retry on it, so the
                    // commit aborts.
                    client.setRunSave(null);
                } catch (Exception ex) {
                    //TODO log
                    throw new LocalizedException(String.format(I18n.getString("configuration.commit.error.runsave.off", "Error disabling offline run")), ex);
                }
            }
            break;
            case "saveRaw":
            case "saveUnfiltered":
            case "saveFiltered":
            case "limitedFileSize":
            case "dataSocket":
            case "listTimeSorting": {
                Boolean b = (Boolean) newValue;
                // The plotter key is the property name itself, so these keys must match what the
                // plotter expects.
                controller.getModel().getPlotter().sendValue(propertyName, null, -1, Boolean.toString(b).toUpperCase());
            }
            break;
            case "fileFormatList":
            case "fileSize":
            case "savingOptionList":
            case "energyFormatList": {
                // These values are sent as their toString() form, so a null value throws
                // NullPointerException.
                controller.getModel().getPlotter().sendValue(propertyName, null, -1, newValue.toString());
            }
            break;
            case "saveSpectraOnStop":
            case "periodicSpectraSaving": {
                Boolean b = (Boolean) newValue;
                controller.getModel().getPlotter().sendValue(propertyName, null, -1, Boolean.toString(b).toUpperCase());
            }
            break;
            case "spectraAutomaticSavePeriod": {
                double period = (Double) newValue;
                // Double.toString is used here instead of the three-decimal format used elsewhere,
                // so 30 is sent as "30.0".
                controller.getModel().getPlotter().sendValue("spectraAutomaticSavePeriod", null, -1, Double.toString(period));
            }
            break;
            case "fileFormatSpectrum": {
                AcquisitionMemento memento = (AcquisitionMemento) newValue;
                for (SpectrumType type : SpectrumType.values()) {
                    // One message per SpectrumType, keyed "fileFormatSpectrum_" plus the type
                    // name, carrying the format's enum name.
                    controller.getModel().getPlotter().sendValue("fileFormatSpectrum_" + type.name(), null, -1, memento.getFileFormatSpectrum(type).name());
                }
            }
            break;
            case "spectrumTypeEventSavingEnabled": {
                AcquisitionMemento memento = (AcquisitionMemento) newValue;
                for (SpectrumType type : SpectrumType.values()) {
                    // One message per SpectrumType, keyed "spectrumTypeEventSavingEnabled_" plus
                    // the type name, carrying an uppercase boolean.
                    controller.getModel().getPlotter().sendValue("spectrumTypeEventSavingEnabled_" + type.name(), null, -1, Boolean.toString(memento.isSpectrumTypeSavingEnabled(type)).toUpperCase());
                }
            }
            break;
        }
    }

    /**
     * Iterates the pending boards and pairs each with its committed counterpart by id. The
     * counterpart is null for a first commit or a newly added board, which makes that board's
     * parameters commit in full.
     */
    private void commitAllParameters(ConfigurationMemento pending,
            ConfigurationMemento committed) throws Exception {
        for (BoardMemento boardPending : pending.getBoards()) {
            BoardMemento boardCommitted = getBoardMemento(committed, boardPending);
            CommitBoardParametersController c = new CommitBoardParametersController(controller, boardPending, boardCommitted);
            c.call();
        }
    }

    /**
     * Linear search by board id. It returns null when the memento is null or holds no board with
     * that id. Boards present only in the committed memento are never visited by its callers.
     */
    private BoardMemento getBoardMemento(ConfigurationMemento memento, BoardMemento board) {
        if (memento == null) {
            return null;
        }
        for (BoardMemento bm : memento.getBoards()) {
            if (Objects.equals(bm.getId(), board.getId())) {
                return bm;
            }
        }
        return null;
    }

    /**
     * Replace the wrong parameter with the correct value.
     *
     * @param ex a consistency exception
     * @return Always <code>true</code>
     */
    private boolean handleBoardConsistencyException(ConsistencyException ex) {
        // The descriptor is read from the board memento's parameter map by name, and that entry is
        // cast to ParameterMemento. It then renders the expected and actual values for the warning
        // text.
        ParameterDescriptor pd = ((ParameterMemento) ex.getBoard().getParameters().get(ex.getParameterName())).getDescriptor();
        ParameterDescriptorController pdc = new ParameterDescriptorController(pd);
        String msg = I18n.getString("configuration.commit.board.error.consistency", null,
                getParameterLocalizedName(ex.getParameterName()),
                pdc.getText(ex.getExpected()),
                getBoardLabel(ex.getBoard()),
                pdc.getText(ex.getActual()));
        // Recorded as a warning, whereas a set failure below is recorded as an error.
        controller.getModel().getApplicationEventModel().addWarningEvent(msg, ex);
        Board board = getBoard(ex.getBoard());
        // Writing the actual value into the live board means the retried pass snapshots that value
        // instead of the rejected one.
        board.setValue(ex.getParameterName(), ex.getActual());
        return true;
    }

    private boolean handleBoardSetParameterException(SetParameterException ex) {
        // The exception provides its own localized message, so no descriptor lookup is needed.
        controller.getModel().getApplicationEventModel().addErrorEvent(ex.toLocalizedString(), ex);
        Board board = getBoard(ex.getBoard());
        board.setValue(ex.getParameterName(), ex.getActual());
        return true;
    }

    /**
     * A group-scoped mismatch is reported and corrected at board level when the exception marks
     * the value as a board default. Otherwise it is handled at the group identified by index.
     */
    private boolean handleGroupConsistencyException(ConsistencyException ex) {
        ParameterDescriptor pd = ((ParameterMemento) ex.getBoard().getParameters().get(ex.getParameterName())).getDescriptor();
        ParameterDescriptorController pdc = new ParameterDescriptorController(pd);
        String msg;
        if (ex.isDefaultBValue()) {
            msg = I18n.getString("configuration.commit.board.error.consistency", null,
                    getParameterLocalizedName(ex.getParameterName()),
                    pdc.getText(ex.getExpected()),
                    getBoardLabel(ex.getBoard()),
                    pdc.getText(ex.getActual()));
        } else {
            msg = I18n.getString("configuration.commit.group.error.consistency", null,
                    getParameterLocalizedName(ex.getParameterName()),
                    pdc.getText(ex.getExpected()),
                    getGroupLabel(ex.getGroup()),
                    getBoardLabel(ex.getBoard()),
                    pdc.getText(ex.getActual()));
        }
        controller.getModel().getApplicationEventModel().addWarningEvent(msg, ex);
        // The write target must match the message scope chosen above, or the retry would still
        // carry the rejected value at the real scope.
        if (ex.isDefaultBValue()) {
            getBoard(ex.getBoard()).setValue(ex.getParameterName(), ex.getActual());
        } else {
            Group group = getGroup(ex.getBoard(), ex.getGroup());
            group.setValue(ex.getParameterName(), ex.getActual());
        }
        return true;
    }

    private boolean handleGroupSetParameterException(SetParameterException ex) {
        controller.getModel().getApplicationEventModel().addErrorEvent(ex.toLocalizedString(), ex);
        if (ex.isDefaultBValue()) {
            getBoard(ex.getBoard()).setValue(ex.getParameterName(), ex.getActual());
        } else {
            Group group = getGroup(ex.getBoard(), ex.getGroup());
            group.setValue(ex.getParameterName(), ex.getActual());
        }
        return true;
    }

    /**
     * Chooses among three scopes, checked in order: board default, then group default, then the
     * channel itself. The message key and the object written back both follow the same choice.
     */
    private boolean handleChannelConsistencyException(ConsistencyException ex) {
        ParameterDescriptor pd = ((ParameterMemento) ex.getBoard().getParameters().get(ex.getParameterName())).getDescriptor();
        ParameterDescriptorController pdc = new ParameterDescriptorController(pd);
        String msg;
        if (ex.isDefaultBValue()) {
            msg = I18n.getString("configuration.commit.board.error.consistency", null,
                    getParameterLocalizedName(ex.getParameterName()),
                    pdc.getText(ex.getExpected()),
                    getBoardLabel(ex.getBoard()),
                    pdc.getText(ex.getActual()));
        } else if (ex.isDefaultGValue()) {
            msg = I18n.getString("configuration.commit.group.error.consistency", null,
                    getParameterLocalizedName(ex.getParameterName()),
                    pdc.getText(ex.getExpected()),
                    getGroupLabel(ex.getGroup()),
                    getBoardLabel(ex.getBoard()),
                    pdc.getText(ex.getActual()));
        } else {
            // The channel message adds the channel label between the expected value and the board
            // label.
            msg = I18n.getString("configuration.commit.channel.error.consistency", null,
                    getParameterLocalizedName(ex.getParameterName()),
                    pdc.getText(ex.getExpected()),
                    getChannelLabel(ex.getChannel()),
                    getBoardLabel(ex.getBoard()),
                    pdc.getText(ex.getActual()));
        }
        controller.getModel().getApplicationEventModel().addWarningEvent(msg, ex);
        if (ex.isDefaultBValue()) {
            getBoard(ex.getBoard()).setValue(ex.getParameterName(), ex.getActual());
        } else if (ex.isDefaultGValue()) {
            Group group = getGroup(ex.getBoard(), ex.getGroup());
            group.setValue(ex.getParameterName(), ex.getActual());
        } else {
            // getChannel throws IllegalArgumentException if the board id no longer resolves to a
            // live board.
            Channel channel = getChannel(ex.getBoard(), ex.getChannel());
            channel.setValue(ex.getParameterName(), ex.getActual());
        }
        return true;
    }

    private boolean handleChannelSetParameterException(SetParameterException ex) {
        controller.getModel().getApplicationEventModel().addErrorEvent(ex.toLocalizedString(), ex);
        if (ex.isDefaultBValue()) {
            getBoard(ex.getBoard()).setValue(ex.getParameterName(), ex.getActual());
        } else if (ex.isDefaultGValue()) {
            Group group = getGroup(ex.getBoard(), ex.getGroup());
            group.setValue(ex.getParameterName(), ex.getActual());
        } else {
            Channel channel = getChannel(ex.getBoard(), ex.getChannel());
            channel.setValue(ex.getParameterName(), ex.getActual());
        }
        return true;
    }

    private String getChannelLabel(ChannelMemento channel) {
        // An empty or missing label falls back to the index, so channel 3 is shown as "#3".
        String label = (String) channel.getValues().get("SW_PARAMETER_CH_LABEL");
        return label == null || label.isEmpty() ? "#" + Integer.toString(channel.getIndex()) : label;
    }

    private String getGroupLabel(GroupMemento group) {
        // Groups read the same SW_PARAMETER_CH_LABEL key as channels, and fall back to "#" plus
        // the group index.
        String label = (String) group.getValues().get("SW_PARAMETER_CH_LABEL");
        return label == null || label.isEmpty() ? "#" + Integer.toString(group.getIndex()) : label;
    }

    private String getBoardLabel(BoardMemento board) {
        String label = board.getLabel();
        // A board without a label is shown by its id.
        return label == null || label.isEmpty() ? board.getId() : label;
    }

    private String getParameterLocalizedName(String id) {
        // Linear scan of the descriptors. If no descriptor matches, the raw id is returned so the
        // message still names the parameter.
        List<ParameterDescriptor> descriptors = controller.getModel().getConfiguration().getParameterDescriptors();
        for (ParameterDescriptor pd : descriptors) {
            if (Objects.equals(pd.getId(), id)) {
                return pd.getLocalizedName();
            }
        }
        return id;
    }

    private Board getBoard(BoardMemento board) {
        // Resolves the live board from the configuration by the memento's id, so corrections reach
        // the model rather than the snapshot.
        return controller.getModel().getConfiguration().getBoardById(board.getId());
    }

    private Group getGroup(BoardMemento boardMemento, GroupMemento groupMemento) {
        Board board = getBoard(boardMemento);
        if (board == null) {
            throw new IllegalArgumentException();
        }
        // The group is looked up by the memento's index on the live board.
        return board.getGroup(groupMemento.getIndex());
    }

    private Channel getChannel(BoardMemento boardMemento, ChannelMemento channelMemento) {
        Board board = getBoard(boardMemento);
        if (board == null) {
            throw new IllegalArgumentException();
        }
        return board.getChannel(channelMemento.getIndex());
    }

    private boolean handleConsistencyException(ConsistencyException ex) {
        // The most specific scope is checked first: an exception carrying a channel is treated as
        // channel-scoped even if it also carries a group.
        if (ex.getChannel() != null) {
            return handleChannelConsistencyException(ex);
        } else if (ex.getGroup() != null) {
            return handleGroupConsistencyException(ex);
        } else {
            return handleBoardConsistencyException(ex);
        }
    }

    private boolean handleSetParameterException(SetParameterException ex) {
        if (ex.getChannel() != null) {
            return handleChannelSetParameterException(ex);
        } else if (ex.getGroup() != null) {
            return handleGroupSetParameterException(ex);
        } else {
            return handleBoardSetParameterException(ex);
        }
    }

    /**
     * Sends label, active and connected per board, tagged with the board id, whenever the board is
     * new or the value changed. These booleans are sent lowercase ("true"/"false"), unlike the
     * uppercase acquisition flags.
     */
    private void commitAllProperties(ConfigurationMemento pending, ConfigurationMemento committed) {
        for (BoardMemento boardPending : pending.getBoards()) {
            BoardMemento boardCommitted;
            if (committed != null) {
                // Null when the board did not exist in the last commit, so all three properties
                // are sent.
                boardCommitted = getBoardMemento(committed, boardPending);
            } else {
                boardCommitted = null;
            }
            if (boardCommitted == null || !Objects.equals(boardPending.getLabel(), boardCommitted.getLabel())) {
                controller.getModel().getPlotter().sendValue("label", boardPending.getId(), -1, boardPending.getLabel());
            }
            if (boardCommitted == null || !Objects.equals(boardPending.isActive(), boardCommitted.isActive())) {
                controller.getModel().getPlotter().sendValue("active", boardPending.getId(), -1, Boolean.toString(boardPending.isActive()));
            }
            if (boardCommitted == null || !Objects.equals(boardPending.isConnected(), boardCommitted.isConnected())) {
                controller.getModel().getPlotter().sendValue("connected", boardPending.getId(), -1, Boolean.toString(boardPending.isConnected()));
            }
        }
    }
}
