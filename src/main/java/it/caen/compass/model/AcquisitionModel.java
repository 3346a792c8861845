/*
 * Holds acquisition and saving settings as observable properties: each setter stores the new value
 * and then calls firePropertyChange with the setting's PROP_ name, the old value and the new
 * value. Two EnumMaps keyed by SpectrumType hold a per-type event-saving flag and output format,
 * and the constructor fills both. saveToMemento copies the settings into an AcquisitionMemento,
 * and restoreFromMemento writes them back through the same setters, so listeners are notified and
 * range and null checks apply. equals and hashCode cover the settings fields, including
 * inputDataFile, but not the statistics object.
 */
package it.caen.compass.model;

import it.caen.compass.model.mementos.AcquisitionMemento;
import it.caen.compass.model.statistics.AcquisitionStatisticsModel;

import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

/**
 * Extends AbstractModel, which supplies the firePropertyChange method that every setter here calls
 * once the field holds its new value.
 */
public class AcquisitionModel extends AbstractModel {


    /**
     * Initial value of runId; the field keeps it until setRunId or a memento restore replaces it.
     */
    public static final String DEFAULT_RUN_ID = "run";

    public static final String SAVEDDATA_EXTENSION = ".cae";


    /**
     * Created once per model and reachable both through this public final field and through
     * getStatistics; it is not copied into the memento and not compared by equals or hashCode.
     */
    public final AcquisitionStatisticsModel statistics = new AcquisitionStatisticsModel();

    public AcquisitionStatisticsModel getStatistics() {
        return statistics;
    }

    /**
     * Each setting below is paired with a PROP_ constant holding the field's own name; setters
     * pass that constant to firePropertyChange so a listener can tell which setting changed.
     */
    private AcquisitionMode acquisitionMode = AcquisitionMode.LIST;
    public final static String PROP_ACQUISITIONMODE = "acquisitionMode";

    private boolean inputFileLoopEnabled = false;
    public final static String PROP_INPUTFILELOOPENABLED = "inputFileLoopEnabled";

    /**
     * Has no default and stays null until set; setInputDataFile accepts null, and equals and
     * hashCode handle it through Objects.
     */
    private Path inputDataFile;
    public final static String PROP_INPUTDATAFILE = "inputDataFile";

    private boolean saveOffline = false;
    public final static String PROP_SAVEOFFLINE = "saveOffline";

    private boolean saveRaw = false;
    public final static String PROP_SAVERAW = "saveRaw";

    private boolean saveFiltered = false;
    public final static String PROP_SAVEFILTERED = "saveFiltered";

    private boolean autoTriggerEnabled = false;
    public final static String PROP_AUTOTRIGGERENABLED = "autoTriggerEnabled";

    private boolean saveUnfiltered = false;
    public final static String PROP_SAVEUNFILTERED = "saveUnfiltered";

    private boolean dataSocket = false;
    public final static String PROP_DATASOCKET = "dataSocket";

    private boolean timedRunEnabled = false;
    public final static String PROP_TIMEDRUNENABLED = "timedRunEnabled";

    /**
     * setRunId stores whatever it is given, so after a change this may be null or empty as well as
     * the default.
     */
    private String runId = DEFAULT_RUN_ID ;
    public final static String PROP_RUNID = "runId";

    private boolean autoIncrementRunId = false;
    public final static String PROP_AUTOINCREMENTRUNID = "autoIncrementRunId";

    private FileFormatList fileFormatList = FileFormatList.ROOT;
    public final static String PROP_FILEFORMATLIST = "fileFormatList";

    /**
     * Output format for each spectrum type, filled by the constructor and then changed only
     * through setFileFormatSpectrum; equals compares the whole map.
     */
    private final Map<SpectrumType, FileFormatSpectrum> fileFormatSpectrumMap = new EnumMap<>(SpectrumType.class);
    public final static String PROP_FILEFORMATSPECTRUM = "fileFormatSpectrum";

    private boolean ROOTSavingEnabled = false;
    public final static String PROP_ROOTSAVINGENABLED = "ROOTSavingEnabled";

    private boolean saveSpectraOnStop = false;
    public final static String PROP_SAVESPECTRAONSTOP = "saveSpectraOnStop";

    private boolean periodicSpectraSaving = false;
    public final static String PROP_PERIODICSPECTRASAVING = "periodicSpectraSaving";

    /**
     * Per-type flag read by isSpectrumTypeEventSavingEnabled and hashCode, both of which unbox the
     * stored Boolean, so each type they see needs an entry here.
     */
    private final Map<SpectrumType, Boolean> spectrumTypeEventSavingEnabled = new EnumMap<>(SpectrumType.class);
    public final static String PROP_SPECTRUMTYPEEVENTSAVINGENABLED = "spectrumTypeEventSavingEnabled";

    private EnergyFormatList energyFormatList = EnergyFormatList.ADCCH;
    public final static String PROP_ENERGYFORMATLIST = "energyFormatList";

    private boolean limitedFileSize = false;
    public final static String PROP_LIMITEDFILESIZE = "limitedFileSize";

    private SavingOptionList savingOptionList = SavingOptionList.NCHFILES;
    public final static String PROP_SAVINGOPTIONLIST = "savingOptionList";

    private boolean listTimeSorting = false;
    public final static String PROP_LISTTIMESORTING = "listTimeSorting";

    /**
     * Seeds both EnumMaps in one pass: ENERGY gets event saving on and the N42 format; ENERGY_PSD,
     * ENERGY_ENERGY and TOF_ENERGY get JSON; PSD, TIME_DISTRIBUTION and DELTA_T get TXT; MCS gets
     * CSV; all except ENERGY start with event saving off.
     */
    public AcquisitionModel() {
        for(SpectrumType type : SpectrumType.values()) {
            switch (type) {            
            case ENERGY:
                spectrumTypeEventSavingEnabled.put(type, true);
                fileFormatSpectrumMap.put(type, FileFormatSpectrum.N42);
                break;
            case ENERGY_PSD:
            case ENERGY_ENERGY:
            case TOF_ENERGY:
                spectrumTypeEventSavingEnabled.put(type, false);
                fileFormatSpectrumMap.put(type, FileFormatSpectrum.JSON);
                break;
            case PSD:
            case TIME_DISTRIBUTION:
            case DELTA_T:
                spectrumTypeEventSavingEnabled.put(type, false);
                fileFormatSpectrumMap.put(type, FileFormatSpectrum.TXT);
                break;
            case MCS:
                spectrumTypeEventSavingEnabled.put(type, false);
                fileFormatSpectrumMap.put(type, FileFormatSpectrum.CSV);
                break;
            // A type not named above gets no entry in either map, so getFileFormatSpectrum returns
            // null for it and saveToMemento leaves it out.
            default:
                break;
            }
        }
    }

    public boolean isPeriodicSpectraSaving() {
        return periodicSpectraSaving;
    }

    public void setPeriodicSpectraSaving(boolean periodicSpectraSaving) {
        final boolean old = isPeriodicSpectraSaving();
        this.periodicSpectraSaving = periodicSpectraSaving;
        firePropertyChange(PROP_PERIODICSPECTRASAVING, old, periodicSpectraSaving);
    }

    /**
     * Initialized from a static constant, which is set when the class is initialized, before any
     * instance exists, even though it is declared below.
     */
    private double spectraAutomaticSavePeriod = SPECTRAAUTOMATICSAVEPERIOD_DEFAULT;
    public final static String PROP_SPECTRAAUTOMATICSAVEPERIOD = "spectraAutomaticSavePeriod";
    public static final double SPECTRAAUTOMATICSAVEPERIOD_MINIMUM = 0.1;
    /**
     * 24 * 60 * 60 = 86400, the largest period setSpectraAutomaticSavePeriod accepts.
     */
    public static final double SPECTRAAUTOMATICSAVEPERIOD_MAXIMUM = 24 * 60 * 60;
    public static final double SPECTRAAUTOMATICSAVEPERIOD_DEFAULT = 10;    

    public double getSpectraAutomaticSavePeriod() {
        return spectraAutomaticSavePeriod;
    }

    public void setSpectraAutomaticSavePeriod(double spectraAutomaticSavePeriod) {
        // The range check runs before any state changes, so a rejected value keeps the old period
        // and fires no event; both bounds are inclusive, so 0.1 and 86400 pass while 0.05 or 90000
        // throw IllegalArgumentException.
        if (spectraAutomaticSavePeriod < SPECTRAAUTOMATICSAVEPERIOD_MINIMUM || spectraAutomaticSavePeriod > SPECTRAAUTOMATICSAVEPERIOD_MAXIMUM) {
            throw new IllegalArgumentException();
        }
        final double old = getSpectraAutomaticSavePeriod();
        this.spectraAutomaticSavePeriod = spectraAutomaticSavePeriod;
        firePropertyChange(PROP_SPECTRAAUTOMATICSAVEPERIOD, old, spectraAutomaticSavePeriod);
    }

    public boolean isSaveSpectraOnStop() {
        return saveSpectraOnStop;
    }

    public void setSaveSpectraOnStop(boolean saveSpectraOnStop) {
        final boolean old = isSaveSpectraOnStop();
        this.saveSpectraOnStop = saveSpectraOnStop;
        firePropertyChange(PROP_SAVESPECTRAONSTOP, old, saveSpectraOnStop);
    }

    public boolean isROOTSavingEnabled() {
        return ROOTSavingEnabled;
    }

    public void setROOTSavingEnabled(boolean newVal) {
        boolean oldVal = isROOTSavingEnabled();
        ROOTSavingEnabled = newVal;
        firePropertyChange(PROP_ROOTSAVINGENABLED, oldVal, newVal);
    }

    public boolean isLimitedFileSize() {
        return limitedFileSize;
    }

    public void setLimitedFileSize(boolean limitedFileSize) {
        final boolean old = isLimitedFileSize();
        this.limitedFileSize = limitedFileSize;
        firePropertyChange(PROP_LIMITEDFILESIZE, old, limitedFileSize);
    }

    /**
     * Starts at FILESIZE_DEFAULT, 10, which lies inside the accepted range of 0.01 to 1024.
     */
    private double fileSize = FILESIZE_DEFAULT;
    public final static String PROP_FILESIZE = "fileSize";
    public static final double FILESIZE_MINIMUM = 0.01;
    public static final double FILESIZE_MAXIMUM = 1024; // upper value
    public static final double FILESIZE_DEFAULT = 10;

    public double getFileSize() {
        return fileSize;
    }

    public void setFileSize(double fileSize) {
        // Inclusive bounds checked before assignment: 0.01 and 1024 are stored, while 0.009 or
        // 1025 throw IllegalArgumentException with the field and listeners untouched.
        if (fileSize < FILESIZE_MINIMUM || fileSize > FILESIZE_MAXIMUM) {
            throw new IllegalArgumentException();
        }

        final double old = getFileSize();
        this.fileSize = fileSize;        
        firePropertyChange(PROP_FILESIZE, old, fileSize);
    }

    public FileFormatList getFileFormatList() {
        return fileFormatList;
    }

    public void setFileFormatList(FileFormatList fileFormatList) {
        // Rejecting null up front keeps the field non-null from its ROOT default onward, so
        // getFileFormatList never returns null.
        if(fileFormatList == null) {
            throw new NullPointerException();
        }

        final FileFormatList oldFileFormat = this.fileFormatList;
        this.fileFormatList = fileFormatList;
        firePropertyChange(PROP_FILEFORMATLIST, oldFileFormat, fileFormatList);
    }

    /**
     * Returns null for a type the constructor gave no entry; EnumMap.get returns null for an
     * absent key instead of throwing.
     */
    public FileFormatSpectrum getFileFormatSpectrum(SpectrumType spectrumType) {
        return fileFormatSpectrumMap.get(spectrumType);
    }

    public void setFileFormatSpectrum(FileFormatSpectrum fileFormatSpectrum, SpectrumType spectrumType) {
        // Only the format is null-checked; a null spectrumType makes EnumMap.put throw
        // NullPointerException before any event fires.
        if(fileFormatSpectrum == null){
            throw new NullPointerException();
        }

        // put returns the previous format, or null when the type had none, and that becomes the
        // event's old value; the event name is the same for every type, so it does not say which
        // type changed.
        final FileFormatSpectrum oldFileFormatSpectrum = fileFormatSpectrumMap.put(spectrumType, fileFormatSpectrum);
        firePropertyChange(PROP_FILEFORMATSPECTRUM, oldFileFormatSpectrum, fileFormatSpectrum);
    }

    public boolean isAutoIncrementRunId() {
        return autoIncrementRunId;
    }

    public void setAutoIncrementRunId(boolean autoIncrementRunId) {
        final boolean oldAutoIncrementRunId = this.autoIncrementRunId;
        this.autoIncrementRunId = autoIncrementRunId;
        firePropertyChange(PROP_AUTOINCREMENTRUNID, oldAutoIncrementRunId, autoIncrementRunId);
    }

    public String getRunId() {
        return runId;
    }

    public void setRunId(String runId) {
        final String oldRunId = this.runId;
        this.runId = runId;
        // The old id is captured before assignment so the event can report both values; no check
        // is made on the new id.
        firePropertyChange(PROP_RUNID, oldRunId, runId);
    }

    public boolean isTimedRunEnabled() {
        return timedRunEnabled;
    }

    public void setTimedRunEnabled(boolean timedRunEnabled) {
        final boolean oldTimedRunEnabled = this.timedRunEnabled;
        this.timedRunEnabled = timedRunEnabled;
        firePropertyChange(PROP_TIMEDRUNENABLED, oldTimedRunEnabled, timedRunEnabled);
    }

    /**
     * Default duration kept until setTimedRunDuration changes it; that setter takes any long,
     * including zero or negative values.
     */
    private long timedRunDuration = 100000;
    public final static String PROP_TIMEDRUNDURATION = "timedRunDuration";

    public long getTimedRunDuration() {
        return timedRunDuration;
    }

    public void setTimedRunDuration(long timedRunDuration) {
        final long oldTimedRunDuration = this.timedRunDuration;
        this.timedRunDuration = timedRunDuration;
        firePropertyChange(PROP_TIMEDRUNDURATION, oldTimedRunDuration, timedRunDuration);
    }

    public boolean isSaveRaw() {
        return saveRaw;
    }

    public void setSaveRaw(boolean saveRaw) {
        final boolean oldSaveRaw = this.saveRaw;
        this.saveRaw = saveRaw;
        firePropertyChange(PROP_SAVERAW, oldSaveRaw, saveRaw);
    }

    public boolean isSaveUnfiltered() {
        return saveUnfiltered;
    }

    public void setSaveUnfiltered(boolean saveUnfiltered) {
        final boolean oldSaveUnfiltered = this.saveUnfiltered;
        this.saveUnfiltered = saveUnfiltered;
        firePropertyChange(PROP_SAVEUNFILTERED, oldSaveUnfiltered, saveUnfiltered);
    }

    public boolean isSaveFiltered() {
        return saveFiltered;
    }

    public void setSaveFiltered(boolean saveFiltered) {
        final boolean oldSaveFiltered = this.saveFiltered;
        this.saveFiltered = saveFiltered;
        firePropertyChange(PROP_SAVEFILTERED, oldSaveFiltered, saveFiltered);
    }

    public boolean isDataSocket() {
        return dataSocket;
    }

    public void setDataSocket(boolean dataSocket) {
        final boolean oldDataSocket = this.dataSocket;
        this.dataSocket = dataSocket;
        firePropertyChange(PROP_DATASOCKET, oldDataSocket, dataSocket);
    }

    public boolean isAutoTriggerEnabled() {
        return autoTriggerEnabled;
    }

    public void setAutoTriggerEnabled(boolean autoTriggerEnabled) {
        final boolean old = this.autoTriggerEnabled;
        this.autoTriggerEnabled = autoTriggerEnabled;
        firePropertyChange(PROP_AUTOTRIGGERENABLED, old, autoTriggerEnabled);
    }

    /**
     * True when any of the four event-saving flags is set; the per-type flags in
     * spectrumTypeEventSavingEnabled do not affect the result.
     */
    public boolean isEventSavingEnabled() {
        return isSaveOffline() || isSaveRaw() || isSaveFiltered() || isSaveUnfiltered();
    }

    /**
     * True when spectra are saved at stop, periodically, or both; ROOTSavingEnabled and the save
     * period do not affect it.
     */
    public boolean isSpectraSavingEnabled() {
        return isSaveSpectraOnStop() || isPeriodicSpectraSaving();
    }

    public boolean isSaveOffline() {
        return saveOffline;
    }

    public void setSaveOffline(boolean saveOffline) {
        final boolean oldSaveOffline = this.saveOffline;
        this.saveOffline = saveOffline;
        firePropertyChange(PROP_SAVEOFFLINE, oldSaveOffline, saveOffline);
    }

    public Path getInputDataFile() {
        return inputDataFile;
    }

    public void setInputDataFile(Path inputDataFile) {
        final Path oldInputDataFile = this.inputDataFile;
        this.inputDataFile = inputDataFile;
        firePropertyChange(PROP_INPUTDATAFILE, oldInputDataFile, inputDataFile);
    }

    public boolean isInputFileLoopEnabled() {
        return inputFileLoopEnabled;
    }

    public void setInputFileLoopEnabled(boolean inputFileLoopEnabled) {
        final boolean oldInputFileLoopEnabled = this.inputFileLoopEnabled;
        this.inputFileLoopEnabled = inputFileLoopEnabled;
        firePropertyChange(PROP_INPUTFILELOOPENABLED, oldInputFileLoopEnabled, inputFileLoopEnabled);
    }


    public AcquisitionMode getAcquisitionMode() {
        return acquisitionMode;
    }

    /**
     * Unlike the list, energy and saving-option setters, this one accepts null; hashCode and
     * equals still handle a null mode.
     */
    public void setAcquisitionMode(AcquisitionMode acquisitionMode) {
        final AcquisitionMode oldAcquisitionMode = this.acquisitionMode;
        this.acquisitionMode = acquisitionMode;
        firePropertyChange(PROP_ACQUISITIONMODE, oldAcquisitionMode, acquisitionMode);
    }

    public boolean isSpectrumTypeEventSavingEnabled(SpectrumType type) {
        // Unboxes the stored Boolean, so the type needs an entry from the constructor or from an
        // earlier call to the setter below.
        return spectrumTypeEventSavingEnabled.get(type);
    }

    public void setSpectrumTypeEventSavingEnabled(SpectrumType type, boolean value) {
        // The previous Boolean returned by put is unboxed into old, so this expects the type to
        // already have an entry, as the constructor gives to every type it lists.
        final boolean old = spectrumTypeEventSavingEnabled.put(type, value);
        firePropertyChange(PROP_SPECTRUMTYPEEVENTSAVINGENABLED, old, value);
    }

    public EnergyFormatList getEnergyFormatList() {
        return energyFormatList;
    }

    public void setEnergyFormatList(EnergyFormatList energyFormatList) {
        // Null is rejected before assignment, so the field keeps a non-null value from its ADCCH
        // default onward.
        if(energyFormatList == null) {
            throw new NullPointerException();
        }

        final EnergyFormatList oldEnergyFormat = this.energyFormatList;
        this.energyFormatList = energyFormatList;
        firePropertyChange(PROP_ENERGYFORMATLIST, oldEnergyFormat, energyFormatList);
    }

    public SavingOptionList getSavingOptionList() {
        return savingOptionList;
    }

    public void setSavingOptionList(SavingOptionList savingOptionList) {
        // Same null rule as the other list setters: the field keeps a non-null value from its
        // NCHFILES default onward.
        if(savingOptionList == null) {
            throw new NullPointerException();
        }

        final SavingOptionList oldSavingOption = this.savingOptionList;
        this.savingOptionList = savingOptionList;
        firePropertyChange(PROP_SAVINGOPTIONLIST, oldSavingOption, savingOptionList);
    }

    /**
     * The getter is named isListTimeSorted while the field and property use listTimeSorting; the
     * memento getter read during restore has the same isListTimeSorted name.
     */
    public boolean isListTimeSorted() {
        return listTimeSorting;
    }

    public void setListTimeSorting(boolean listTimeSorting) {
        final boolean oldListTimeSorting = this.listTimeSorting;
        this.listTimeSorting = listTimeSorting;
        firePropertyChange(PROP_LISTTIMESORTING, oldListTimeSorting, listTimeSorting);
    }

    /**
     * Builds a new AcquisitionMemento holding every setting except inputDataFile and statistics,
     * with the per-type flag and format copied for each type that has an entry.
     */
    public AcquisitionMemento saveToMemento() {
        final AcquisitionMemento am = new AcquisitionMemento();

        // saveSpectraOnStop
        am.setSaveSpectraOnStop(saveSpectraOnStop);
        // periodicSpectraSaving
        am.setPeriodicSpectraSaving(periodicSpectraSaving);
        // spectraAutomaticSavePeriod
        am.setSpectraAutomaticSavePeriod(spectraAutomaticSavePeriod);
        // ROOTSavingEnabled
        am.setROOTSavingEnabled(ROOTSavingEnabled);
        // timedRunEnabled
        am.setTimedRunEnabled(timedRunEnabled);
        // timedRunDuration
        am.setTimedRunDuration(timedRunDuration);
        // acquisitionMode
        am.setAcquisitionMode(acquisitionMode);
        // autoTriggerEnabled
        am.setAutoTriggerEnabled(autoTriggerEnabled);
        // inputFileLoopEnabled
        am.setInputFileLoopEnabled(inputFileLoopEnabled);
        // saveOffline
        am.setSaveOffline(saveOffline);
        // saveRaw
        am.setSaveRaw(saveRaw);
        // saveUnfiltered
        am.setSaveUnfiltered(saveUnfiltered);
        // saveFiltered
        am.setSaveFiltered(saveFiltered);
        // dataSocket
        am.setDataSocket(dataSocket);
        // runId
        am.setRunId(runId);
        // autoIncrementRunId
        am.setAutoIncrementRunId(autoIncrementRunId);
        // fileFormatList
        am.setFileFormatList(fileFormatList);
        // limitedFileSize
        am.setLimitedFileSize(limitedFileSize);
        // fileSize
        am.setFileSize(fileSize);

        // Types are checked only against the event-saving map; the format is then read from the
        // other map, which the constructor fills for exactly the same types.
        for(SpectrumType type : SpectrumType.values()) {
            if(spectrumTypeEventSavingEnabled.containsKey(type)) {
                am.setSpectrumTypeSavingEnabled(type, spectrumTypeEventSavingEnabled.get(type));
                am.setFileFormatSpectrum(fileFormatSpectrumMap.get(type), type);
            }
        }

        // energyFormatList
        am.setEnergyFormatList(energyFormatList);
        // savingOptionList
        am.setSavingOptionList(savingOptionList);
        // listTimeSorting
        am.setListTimeSorting(listTimeSorting);

        return am;
    }

    /**
     * Applies the memento through the public setters, so each setting fires its own event and
     * passes the same checks as any other caller; if a setter throws, settings applied before it
     * stay changed and later ones keep their current values, and inputDataFile is never touched.
     */
    public void restoreFromMemento(AcquisitionMemento memento) {
        //saveSpectraOnStop
        setSaveSpectraOnStop(memento.isSaveSpectraOnStop());
        //periodicSpectraSaving
        setPeriodicSpectraSaving(memento.isPeriodicSpectraSaving());
        //spectraAutomaticSavePeriod
        setSpectraAutomaticSavePeriod(memento.getSpectraAutomaticSavePeriod());
        //ROOTSavingEnabled
        setROOTSavingEnabled(memento.isROOTSavingEnabled());
        //timedRunEnabled
        setTimedRunEnabled(memento.isTimedRunEnabled());
        //timedRunDuration
        setTimedRunDuration(memento.getTimedRunDuration());
        //acquisitionMode
        setAcquisitionMode(memento.getAcquisitionMode());
        //autoTriggerEnabled
        setAutoTriggerEnabled(memento.isAutoTriggerEnabled());
        //inputFileLoopEnabled
        setInputFileLoopEnabled(memento.isInputFileLoopEnabled());
        //saveOffline
        setSaveOffline(memento.isSaveOffline());
        //saveRaw
        setSaveRaw(memento.isSaveRaw());
        //saveFiltered
        setSaveFiltered(memento.isSaveFiltered());
        //saveUnfiltered
        setSaveUnfiltered(memento.isSaveUnfiltered());
        //dataSocket
        setDataSocket(memento.isDataSocket());
        //runId
        setRunId(memento.getRunId());
        //autoIncrementRunId
        setAutoIncrementRunId(memento.isAutoIncrementRunId());
        //fileFormatList
        setFileFormatList(memento.getFileFormatList());
        //limitedFileSize
        setLimitedFileSize(memento.isLimitedFileSize());
        //fileSize
        setFileSize(memento.getFileSize());
        
        // Walks every SpectrumType, not only those the memento stored: the Boolean read from the
        // memento is unboxed when passed to the boolean parameter, and setFileFormatSpectrum
        // rejects a null format, so each type needs both values in the memento.
        for(SpectrumType type : SpectrumType.values()) {
            Boolean b = memento.isSpectrumTypeSavingEnabled(type);
            setSpectrumTypeEventSavingEnabled(type, b);
            setFileFormatSpectrum(memento.getFileFormatSpectrum(type), type);
        }

        //energyFormatList
        setEnergyFormatList(memento.getEnergyFormatList());
        //savingOptionList
        setSavingOptionList(memento.getSavingOptionList());
        //listTimeSorting
        setListTimeSorting(memento.isListTimeSorted());
    }

    @Override
    public int hashCode() {
        // Folds in the same fields that equals compares, multiplying the running hash by 89 before
        // each term; a boolean adds 1 or 0, and a long or double adds its high and low 32 bits
        // XORed together.
        int hash = 5;
        hash = 89 * hash + Objects.hashCode(this.acquisitionMode);
        hash = 89 * hash + (this.inputFileLoopEnabled ? 1 : 0);
        hash = 89 * hash + Objects.hashCode(this.inputDataFile);
        hash = 89 * hash + (this.saveOffline ? 1 : 0);
        hash = 89 * hash + (this.saveRaw ? 1 : 0);
        hash = 89 * hash + (this.saveFiltered ? 1 : 0);
        hash = 89 * hash + (this.saveUnfiltered ? 1 : 0);
        hash = 89 * hash + (this.dataSocket ? 1 : 0);
        hash = 89 * hash + (this.timedRunEnabled ? 1 : 0);
        hash = 89 * hash + Objects.hashCode(this.runId);
        hash = 89 * hash + (this.autoIncrementRunId ? 1 : 0);
        hash = 89 * hash + Objects.hashCode(this.fileFormatList);
        hash = 89 * hash + Objects.hashCode(this.fileFormatSpectrumMap);
        hash = 89 * hash + (this.saveSpectraOnStop ? 1 : 0);
        hash = 89 * hash + (this.periodicSpectraSaving ? 1 : 0);
        // Worked example: the default period 10.0 has the bit pattern 0x4024000000000000, so the
        // high half 0x40240000 XOR the low half 0 adds 0x40240000.
        hash = 89 * hash + (int) (Double.doubleToLongBits(this.spectraAutomaticSavePeriod) ^ (Double.doubleToLongBits(this.spectraAutomaticSavePeriod) >>> 32));
        // For the default duration 100000 the high 32 bits are zero, so the term added is 100000
        // itself.
        hash = 89 * hash + (int) (this.timedRunDuration ^ (this.timedRunDuration >>> 32));
        hash = 89 * hash + (this.autoTriggerEnabled ? 1 : 0);
        // Unboxes the flag of every SpectrumType, so each type needs an entry in the map for the
        // hash to be computed.
        for (SpectrumType t : SpectrumType.values()){
            hash = 89 * hash + (this.spectrumTypeEventSavingEnabled.get(t) ? 1 : 0);
        }
        hash = 89 * hash + Objects.hashCode(this.energyFormatList);
        hash = 89 * hash + Objects.hashCode(this.savingOptionList);
        hash = 89 * hash + (this.limitedFileSize ? 1 : 0);
        hash = 89 * hash + (int) (Double.doubleToLongBits(this.fileSize) ^ (Double.doubleToLongBits(this.fileSize) >>> 32));
        hash = 89 * hash + (this.listTimeSorting ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // A reference to the same instance is equal at once, before any field is read.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The getClass comparison means an instance of any subclass is never equal to a plain
        // AcquisitionModel, or the other way round.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AcquisitionModel other = (AcquisitionModel) obj;
        if (this.inputFileLoopEnabled != other.inputFileLoopEnabled) {
            return false;
        }
        if (this.saveOffline != other.saveOffline) {
            return false;
        }
        if (this.saveRaw != other.saveRaw) {
            return false;
        }
        if (this.saveUnfiltered != other.saveUnfiltered) {
            return false;
        }
        if (this.saveFiltered != other.saveFiltered) {
            return false;
        }
        if (this.dataSocket != other.dataSocket) {
            return false;
        }
        if (this.timedRunEnabled != other.timedRunEnabled) {
            return false;
        }
        if (this.autoIncrementRunId != other.autoIncrementRunId) {
            return false;
        }
        if (this.saveSpectraOnStop != other.saveSpectraOnStop) {
            return false;
        }
        if (this.periodicSpectraSaving != other.periodicSpectraSaving) {
            return false;
        }
        if (this.spectraAutomaticSavePeriod != other.spectraAutomaticSavePeriod) {
            return false;
        }
        if (this.timedRunDuration != other.timedRunDuration) {
            return false;
        }
        if (this.autoTriggerEnabled != other.autoTriggerEnabled) {
            return false;
        }
        // Compares the flag of every SpectrumType through Objects.equals, so a type absent from
        // both maps counts as a match.
        for(SpectrumType t : SpectrumType.values()){
            if(!Objects.equals(this.spectrumTypeEventSavingEnabled.get(t), other.spectrumTypeEventSavingEnabled.get(t))){
                return false;
            }
        }
        if (!Objects.equals(this.runId, other.runId)) {
            return false;
        }
        // acquisitionMode is an enum, so identity comparison gives the same result as equals and
        // also handles null.
        if (this.acquisitionMode != other.acquisitionMode) {
            return false;
        }
        if (!Objects.equals(this.inputDataFile, other.inputDataFile)) {
            return false;
        }
        if (this.fileFormatList != other.fileFormatList) {
            return false;
        }
        // EnumMap equality compares both keys and values, so a type present in one map and absent
        // from the other makes the models unequal.
        if (!Objects.equals(this.fileFormatSpectrumMap, other.fileFormatSpectrumMap)) {
            return false;
        }
        if (this.energyFormatList!= other.energyFormatList) {
            return false;
        }
        if (this.savingOptionList!= other.savingOptionList) {
            return false;
        }
        if (this.limitedFileSize!= other.limitedFileSize) {
            return false;
        }
        if (this.fileSize!= other.fileSize) {
            return false;
        }
        if (this.listTimeSorting!= other.listTimeSorting) {
            return false;
        }
        // Reached only when every compared field matched; statistics is left out, so models with
        // the same settings are equal whatever their statistics hold.
        return true;
    }
}
