/*
 * Pushes the live configuration to the plotter as named string values, sending only the settings
 * that differ from the last committed snapshot. call() takes a memento of the Configuration and
 * passes it, with the committed memento, through five steps in turn: acquisition settings, board
 * properties, board parameters (handed to a per-board controller), time correlations and virtual
 * channels. Each step compares pending against committed field by field and calls sendValue for
 * each difference; when there is no committed snapshot, every value is sent. The new snapshot
 * replaces the committed one only after all five steps finish, so a failed commit keeps the old
 * baseline.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.PathController;
import it.caen.compass.model.AcquisitionMode;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.FileFormatSpectrum;
import it.caen.compass.model.I18n;
import it.caen.compass.model.SpectrumType;
import it.caen.compass.model.mementos.AcquisitionMemento;
import it.caen.compass.model.mementos.BoardMemento;
import it.caen.compass.model.mementos.ConfigurationMemento;
import it.caen.compass.model.mementos.TimeCorrelationsMemento;
import it.caen.compass.model.mementos.VirtualChannelsMemento;

import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

/**
 * Commit all the off-line list configurations to the plotter. 
 */
public class CommitOfflineListConfigurationController implements Callable<Boolean>
{
	private static final Logger LOG = Logger.getLogger(CommitOfflineListConfigurationController.class.getName());
	
	/**
	 * Read once from the controller in the constructor and used for both the configuration and the
	 * plotter.
	 */
	private final CompassModel model;

	/**
	 * Kept so each board's parameter commit can be given the same controller.
	 */
	private final CompassController controller;

	/**
	 * Default constructor.
	 * 
	 * @param controller The controller of Compass.
	 */
	public CommitOfflineListConfigurationController(CompassController controller)
	{
		this.controller = controller;
		this.model = controller.getModel();
	}

	/**
	 * Returns true after a full commit and false when a step throws ConsistencyException or
	 * SetParameterException; any other exception escapes to the caller.
	 */
	@Override
	public Boolean call() throws Exception
	{
		LOG.finest("Offline list configuration commit started");
		
		Configuration config = model.getConfiguration();
		// Null on the first commit, which makes every helper below send all of its values.
		ConfigurationMemento committed = config.getLastCommittedConfiguration();
		ConfigurationMemento pending =null;
		boolean done = false;

		// A pass either sets done, returns false or throws, so the loop ends after the first pass
		// that completes.
		do
		{
			try
			{	
				// A fresh snapshot is taken so the values compared and stored are the ones sent,
				// even if the live configuration changes during the commit.
				pending = config.saveToMemento();
				commitAcquisitionConfiguration(pending.getAcquisitionMemento(), committed == null ? null : committed.getAcquisitionMemento());
				commitAllProperties(pending, committed);
				commitAllParameters(pending, committed);				
				commitTimeCorrelationsModel(pending.getTimeCorrelationsMemento(), committed == null ? null : committed.getTimeCorrelationsMemento());
				commitVirtualChannelsModel(pending.getVirtualChannelsMemento(), committed == null ? null : committed.getVirtualChannelsMemento());
				
				done = true;
			}
			catch(ConsistencyException|SetParameterException ex)
			{
				return false;
			}
		}while(done == false);
		
		// Stored only on success. After a failure the old baseline stays, so the next commit
		// compares against it again and resends values this pass already sent. pending is non-null
		// here because done is set only after the snapshot is taken.
		config.setLastCommittedConfiguration(pending);
		LOG.finest("Configuration commit ended");
		return true;
		
	}

	/**
	 * Compares each acquisition setting with the committed one and sends only the changes. All
	 * values use a null board id and -1, while board properties pass the board's id. Booleans are
	 * sent upper-cased, so true becomes "TRUE".
	 */
	private void commitAcquisitionConfiguration(AcquisitionMemento pending, AcquisitionMemento committed){
		// Both null, or equal mementos, means nothing changed, so no value is sent.
		if (Objects.equals(pending,committed)) {
			return;
		}

		// A runId change also resends the output folder, because that folder is derived from the
		// run id.
		if (committed == null || !Objects.equals(pending.getRunId(), committed.getRunId())) {
			String runId = pending.getRunId();
			model.getPlotter().sendValue("runId", null, -1, runId);
			PathController pc = new PathController(model.getConfiguration());
			Path outputDataFolder = pc.getDaqFolderPathForId(runId);
			// The path is made absolute and normalized, so segments such as "." and ".." are
			// resolved before the string is sent.
			model.getPlotter().sendValue("outputDataFolder", null, -1, outputDataFolder.toAbsolutePath().normalize().toString());
		}

		if (committed == null || !Objects.equals(pending.isAutoIncrementRunId(), committed.isAutoIncrementRunId())) {
			boolean b = pending.isAutoIncrementRunId();
			model.getPlotter().sendValue("autoIncrementRunId", null, -1, Boolean.toString(b).toUpperCase());
		}

		if (committed == null || !Objects.equals(pending.getAcquisitionMode(), committed.getAcquisitionMode())) {
			AcquisitionMode am = pending.getAcquisitionMode();
			model.getPlotter().sendValue("acquisitionMode", null, -1, am.name());
		}

		if (committed == null || !Objects.equals(pending.isSaveRaw(), committed.isSaveRaw())) {
			boolean b = pending.isSaveRaw();
			model.getPlotter().sendValue("saveRaw", null, -1, Boolean.toString(b).toUpperCase());
		}

		if (committed == null || !Objects.equals(pending.isSaveUnfiltered(), committed.isSaveUnfiltered())) {
			boolean b = pending.isSaveUnfiltered();
			model.getPlotter().sendValue("saveUnfiltered", null, -1, Boolean.toString(b).toUpperCase());
		}

		if (committed == null || !Objects.equals(pending.isSaveFiltered(), committed.isSaveFiltered())) {
			boolean b = pending.isSaveFiltered();
			model.getPlotter().sendValue("saveFiltered", null, -1, Boolean.toString(b).toUpperCase());
		}

		// The list is sent as its toString() form, and so are the saving-option and energy-format
		// lists below.
		if (committed == null || !Objects.equals(pending.getFileFormatList(), committed.getFileFormatList())) {
			model.getPlotter().sendValue("fileFormatList", null, -1, pending.getFileFormatList().toString());
		}

		if (committed == null || !Objects.equals(pending.isLimitedFileSize(), committed.isLimitedFileSize())) {
			boolean b = pending.isLimitedFileSize();
			model.getPlotter().sendValue("limitedFileSize", null, -1, Boolean.toString(b).toUpperCase());
		}

		if (committed == null || !Objects.equals(pending.getFileSize(), committed.getFileSize())) {
			// Sent with Double.toString, so a size of 1.5 is sent as "1.5".
			model.getPlotter().sendValue("fileSize", null, -1, Double.toString(pending.getFileSize()));
		}

		if (committed == null || !Objects.equals(pending.getSavingOptionList(), committed.getSavingOptionList())) {
			model.getPlotter().sendValue("savingOptionList", null, -1, pending.getSavingOptionList().toString());
		}

		if (committed == null || !Objects.equals(pending.isDataSocket(), committed.isDataSocket())) {
			boolean b = pending.isDataSocket();
			model.getPlotter().sendValue("dataSocket", null, -1, Boolean.toString(b).toUpperCase());
		}

		if (committed == null || !Objects.equals(pending.getEnergyFormatList(), committed.getEnergyFormatList())) {
			model.getPlotter().sendValue("energyFormatList", null, -1, pending.getEnergyFormatList().toString());
		}

		if (committed == null || !Objects.equals(pending.isSaveSpectraOnStop(), committed.isSaveSpectraOnStop())) {
			boolean b = pending.isSaveSpectraOnStop();
			model.getPlotter().sendValue("saveSpectraOnStop", null, -1, Boolean.toString(b).toUpperCase());
		}

		if (committed == null || !Objects.equals(pending.isPeriodicSpectraSaving(), committed.isPeriodicSpectraSaving())) {
			boolean b = pending.isPeriodicSpectraSaving();
			model.getPlotter().sendValue("periodicSpectraSaving", null, -1, Boolean.toString(b).toUpperCase());
		}

		if (committed == null || !Objects.equals(pending.getSpectraAutomaticSavePeriod(), committed.getSpectraAutomaticSavePeriod())) {
			double period = pending.getSpectraAutomaticSavePeriod();
			model.getPlotter().sendValue("spectraAutomaticSavePeriod", null, -1, Double.toString(period));
		}

		// On the first commit every SpectrumType gets its key. A type named X is sent as
		// "fileFormatSpectrum_X".
		if (committed == null) {
			for (SpectrumType type : SpectrumType.values()) {
				FileFormatSpectrum fileFormatSpectrum = pending.getFileFormatSpectrum(type);
				model.getPlotter().sendValue("fileFormatSpectrum_" + type.name(), null, -1, fileFormatSpectrum.name());
			}
		} else {
			// Later commits send only the spectrum types whose format differs from the committed
			// one.
			for (SpectrumType type : SpectrumType.values()) {
				FileFormatSpectrum fileFormatSpectrum = pending.getFileFormatSpectrum(type);
				if (!Objects.equals(fileFormatSpectrum, committed.getFileFormatSpectrum(type))) {
					model.getPlotter().sendValue("fileFormatSpectrum_"+type.name(), null, -1, fileFormatSpectrum.name());
				}
			}
		}

		// Uses the same first-commit and changed-only split as the format loops above, keyed
		// "spectrumTypeEventSavingEnabled_" plus the type name.
		if (committed == null) {
			for (SpectrumType type : SpectrumType.values()) {
				model.getPlotter().sendValue("spectrumTypeEventSavingEnabled_"+type.name(), null, -1, Boolean.toString(pending.isSpectrumTypeSavingEnabled(type)).toUpperCase());
			}
		} else {
			for (SpectrumType type : SpectrumType.values()) {
				boolean b = pending.isSpectrumTypeSavingEnabled(type);
				if (!Objects.equals(b, committed.isSpectrumTypeSavingEnabled(type))) {
					model.getPlotter().sendValue("spectrumTypeEventSavingEnabled_"+type.name(), null, -1, Boolean.toString(b).toUpperCase());
				}
			}
		}
	}

	/**
	 * Commit the boards' label, active and connected properties, sending only
	 * the differences from the committed configuration.
	 */
	private void commitAllProperties(ConfigurationMemento pending, ConfigurationMemento committed)
	{
		// Only boards in the pending snapshot are visited, so a board found only in the committed
		// snapshot sends nothing.
		for(BoardMemento boardPending : pending.getBoards())
		{
			BoardMemento boardCommitted;
			
			if (committed != null) {
				// Null when the board is not in the committed snapshot. A new board then sends all
				// three properties.
				boardCommitted = getBoardMemento(committed, boardPending);
			}else {
				boardCommitted = null;
			}

			if(boardCommitted == null || !Objects.equals(boardPending.getLabel(), boardCommitted.getLabel()))
			{
				model.getPlotter().sendValue("label", boardPending.getId(), -1, boardPending.getLabel());
			}
			if(boardCommitted == null || !Objects.equals(boardPending.isActive(), boardCommitted.isActive()))
			{
				// Unlike the acquisition flags, these booleans are sent in lower case, "true" or
				// "false".
				model.getPlotter().sendValue("active", boardPending.getId(), -1, Boolean.toString(boardPending.isActive()));
			}
			if(boardCommitted == null || !Objects.equals(boardPending.isConnected(), boardCommitted.isConnected()))
			{
				model.getPlotter().sendValue("connected", boardPending.getId(), -1, Boolean.toString(boardPending.isConnected()));
			}
		}
	}
	
	/**
	 * Linear search by board id. It returns null for a null memento or when no id matches; with
	 * duplicate ids, the first match wins.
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
	 * Commit all the board and channel parameters that have been modified. It uses
	 * the {@link CommitBoardParametersController} to commit the modifications.
	 */
	private void commitAllParameters(ConfigurationMemento pending, ConfigurationMemento committed) throws Exception
	{
		// Boards are committed one at a time in pending order. An exception from one board stops
		// the loop, so later boards are not committed in that pass.
		for(BoardMemento boardPending : pending.getBoards())
		{
			// A null committed configuration gives null here through getBoardMemento's own check,
			// so no null test is needed at this call.
			BoardMemento boardCommitted = getBoardMemento(committed, boardPending);
			CommitBoardParametersController c = new CommitBoardParametersController(controller, boardPending, boardCommitted);
			// Exceptions thrown by this call reach call(), where the two handled types become a
			// false result.
			c.call();
		}
	}
	
	/**
	 * Sends only the coincidence settings that changed, all with a null board id and -1.
	 */
	private void commitTimeCorrelationsModel(TimeCorrelationsMemento pending, TimeCorrelationsMemento committed)
	{

		// Equal snapshots, including both null, skip every send below.
		if (Objects.equals(pending,committed)) {
			return;
		}

		if (committed == null || !Objects.equals(committed.getCoincidenceMode(), pending.getCoincidenceMode()))
		{
			model.getPlotter().sendValue("coincidenceMode", null, -1, pending.getCoincidenceMode().name());
		}

		if (committed == null || !Objects.equals(committed.getReferenceChannel(), pending.getReferenceChannel()))
		{
			model.getPlotter().sendValue("referenceChannel", null, -1, pending.getReferenceChannel());
		}

		if (committed == null || !Objects.equals(committed.getReferenceBoard(), pending.getReferenceBoard()))
		{
			model.getPlotter().sendValue("referenceBoard", null, -1, pending.getReferenceBoard());
		}

		if (committed == null || !Objects.equals(committed.getCoincidenceWindow(), pending.getCoincidenceWindow()))
		{
			// Formatted with three decimal places, so a window of 12.5 is sent as "12.500".
			model.getPlotter().sendValue("coincidenceWindow", null, -1, I18n.formatUS("%.3f", pending.getCoincidenceWindow()));
		}
	}
	
	/**
	 * Sends the event-building and virtual-channel settings that differ from the committed
	 * snapshot. Integers use "%d" and real values use "%.3f".
	 */
	private void commitVirtualChannelsModel(VirtualChannelsMemento pending, VirtualChannelsMemento committed)
	{
		// Equal snapshots, including both null, skip every send below.
		if (Objects.equals(pending,committed)) {
			return;
		}

		if (committed == null || !Objects.equals(committed.getEvtBldMode(), pending.getEvtBldMode()))
		{
			model.getPlotter().sendValue("evtBldMode", null, -1, pending.getEvtBldMode().name());
		}

		if (committed == null || !Objects.equals(committed.getEvtBldNCh(), pending.getEvtBldNCh()))
		{
			model.getPlotter().sendValue("evtBldNCh", null, -1, I18n.formatUS("%d", pending.getEvtBldNCh()));
		}

		// Checks exactly eight indices, 0 to 7. Each is sent under its own key, from
		// "evtBldChannels0" to "evtBldChannels7".
		for (int i = 0; i < 8; i++)
		{
			if (committed == null || !Objects.equals(committed.getEvtBldChannels(i), pending.getEvtBldChannels(i)))
			{
				model.getPlotter().sendValue("evtBldChannels" +i, null, -1, pending.getEvtBldChannels(i));
			}
		}

		if (committed == null || !Objects.equals(committed.getEvtBldMajority(), pending.getEvtBldMajority()))
		{
			// "%d" sends the integer with no decimals, so a majority of 2 is sent as "2".
			model.getPlotter().sendValue("evtBldMajority", null, -1, I18n.formatUS("%d", pending.getEvtBldMajority()));
		}

		if (committed == null || !Objects.equals(committed.getEvtBldTimeWindow(), pending.getEvtBldTimeWindow()))
		{
			model.getPlotter().sendValue("evtBldTimeWindow", null, -1, I18n.formatUS("%.3f", pending.getEvtBldTimeWindow()));
		}
		
		if (committed == null || !Objects.equals(committed.getVirtualChannelEbin(), pending.getVirtualChannelEbin()))
		{
			model.getPlotter().sendValue("virtualChannelEbin", null, -1, I18n.formatUS("%d", pending.getVirtualChannelEbin()));
		}

		if (committed == null || !Objects.equals(committed.getVirtualChannelPSDbin(), pending.getVirtualChannelPSDbin()))
		{
			model.getPlotter().sendValue("virtualChannelPSDbin", null, -1, I18n.formatUS("%d", pending.getVirtualChannelPSDbin()));
		}

		if (committed == null || !Objects.equals(committed.getVirtualChannelTbin(), pending.getVirtualChannelTbin()))
		{
			model.getPlotter().sendValue("virtualChannelTbin", null, -1, I18n.formatUS("%d", pending.getVirtualChannelTbin()));
		}

		if (committed == null || !Objects.equals(committed.getVirtualChannelTmin(), pending.getVirtualChannelTmin()))
		{
			// Time limits keep three decimals, so 100 is sent as "100.000".
			model.getPlotter().sendValue("virtualChannelTmin", null, -1, I18n.formatUS("%.3f", pending.getVirtualChannelTmin()));
		}

		if (committed == null || !Objects.equals(committed.getVirtualChannelTmax(), pending.getVirtualChannelTmax()))
		{
			model.getPlotter().sendValue("virtualChannelTmax", null, -1, I18n.formatUS("%.3f", pending.getVirtualChannelTmax()));
		}

		if (committed == null || !Objects.equals(committed.getVirtualChannelTOFbin(), pending.getVirtualChannelTOFbin()))
		{
			model.getPlotter().sendValue("virtualChannelTOFbin", null, -1, I18n.formatUS("%d", pending.getVirtualChannelTOFbin()));
		}

		if (committed == null || !Objects.equals(committed.getVirtualChannelTOFmin(), pending.getVirtualChannelTOFmin()))
		{
			model.getPlotter().sendValue("virtualChannelTOFmin", null, -1, I18n.formatUS("%.3f", pending.getVirtualChannelTOFmin()));
		}

		if (committed == null || !Objects.equals(committed.getVirtualChannelTOFmax(), pending.getVirtualChannelTOFmax()))
		{
			model.getPlotter().sendValue("virtualChannelTOFmax", null, -1, I18n.formatUS("%.3f", pending.getVirtualChannelTOFmax()));
		}

		if (committed == null || !Objects.equals(committed.getVirtualChannelE2dbin(), pending.getVirtualChannelE2dbin()))
		{
			model.getPlotter().sendValue("virtualChannelE2dbin", null, -1, I18n.formatUS("%d", pending.getVirtualChannelE2dbin()));
		}

		if (committed == null || !Objects.equals(committed.getVirtualChannelPSD2dbin(), pending.getVirtualChannelPSD2dbin()))
		{
			model.getPlotter().sendValue("virtualChannelPSD2dbin", null, -1, I18n.formatUS("%d", pending.getVirtualChannelPSD2dbin()));
		}

		// The gain and the three calibration coefficients below are all sent with three decimals.
		// A coefficient of 0.0015 is rounded to "0.002", so smaller precision is lost in the sent
		// string.
		if (committed == null || !Objects.equals(committed.getVirtualChannelCoarseGain(), pending.getVirtualChannelCoarseGain()))
		{
			model.getPlotter().sendValue("virtualChannelCoarseGain", null, -1, I18n.formatUS("%.3f", pending.getVirtualChannelCoarseGain()));
		}

		if (committed == null || !Objects.equals(committed.getVirtualChannelCalibrationC0(), pending.getVirtualChannelCalibrationC0()))
		{
			model.getPlotter().sendValue("virtualChannelCalibrationC0", null, -1, I18n.formatUS("%.3f", pending.getVirtualChannelCalibrationC0()));
		}
		
		if (committed == null || !Objects.equals(committed.getVirtualChannelCalibrationC1(), pending.getVirtualChannelCalibrationC1()))
		{
			model.getPlotter().sendValue("virtualChannelCalibrationC1", null, -1, I18n.formatUS("%.3f", pending.getVirtualChannelCalibrationC1()));
		}

		if (committed == null || !Objects.equals(committed.getVirtualChannelCalibrationC2(), pending.getVirtualChannelCalibrationC2()))
		{
			model.getPlotter().sendValue("virtualChannelCalibrationC2", null, -1, I18n.formatUS("%.3f", pending.getVirtualChannelCalibrationC2()));
		}

		// The unit is sent unformatted, as the same string the memento returns.
		if (committed == null || !Objects.equals(committed.getVirtualChannelCalibrationUnit(), pending.getVirtualChannelCalibrationUnit()))
		{
			model.getPlotter().sendValue("virtualChannelCalibrationUnit", null, -1, pending.getVirtualChannelCalibrationUnit());
		}
	}
}
