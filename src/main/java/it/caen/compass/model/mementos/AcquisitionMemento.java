/*
 * Holds one set of acquisition and saving settings as a plain JAXB-bound value object whose root
 * XML element is "acquisition". Because access is by field, JAXB reads and writes each instance
 * field directly, including both per-spectrum maps, instead of going through the accessors. The
 * constructor seeds both maps with one entry per SpectrumType, so lookups have a value for every
 * type before any setter runs. The accessors only read or overwrite single fields, with no
 * validation and no cross-field checks. equals and hashCode cover the same 25 fields, so two
 * mementos holding identical settings compare equal and hash alike.
 */
package it.caen.compass.model.mementos;

import it.caen.compass.model.AcquisitionMode;
import it.caen.compass.model.EnergyFormatList;
import it.caen.compass.model.FileFormatList;
import it.caen.compass.model.FileFormatSpectrum;
import it.caen.compass.model.SavingOptionList;
import it.caen.compass.model.SpectrumType;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * With FIELD access JAXB binds each non-static, non-transient field under its own name, so
 * renaming a field, ROOTSavingEnabled included, changes the XML element it maps to; the getter
 * names play no part in the binding.
 */
@XmlRootElement(name = "acquisition")
@XmlAccessorType(XmlAccessType.FIELD)
public class AcquisitionMemento
{
    /**
     * The field initializers are the defaults a new memento starts from, and JAXB gets them too
     * because it builds objects through the no-argument constructor, so an element missing from
     * the XML keeps its default: for example LIST mode, a timed run duration of 100 and a run id
     * of "run".
     */
    private AcquisitionMode acquisitionMode = AcquisitionMode.LIST;
    private boolean inputFileLoopEnabled = false;
    private boolean saveOffline = false;
    private boolean saveRaw = false;
    private boolean saveUnfiltered = false;
    private boolean saveFiltered = false;
    private boolean dataSocket = false;
    private boolean autoTriggerEnabled = false;
    private boolean timedRunEnabled = false;
    private long timedRunDuration = 100L;
    private String runId = "run";
    private boolean autoIncrementRunId = false;
    private FileFormatList fileFormatList = FileFormatList.ROOT;
    /**
     * The format for each spectrum type; the field is final, so only its entries ever change, and
     * EnumMap rejects a null key with NullPointerException.
     */
    private final Map<SpectrumType, FileFormatSpectrum> fileFormatSpectrumMap =
            new EnumMap<>(SpectrumType.class);
    private boolean ROOTSavingEnabled = false;
    private boolean saveSpectraOnStop = false;
    private double spectraAutomaticSavePeriod = 10;
    private boolean periodicSpectraSaving = false;
    private boolean realTimePlayback = false;
    /**
     * The saving flag for each spectrum type, filled by the constructor; a type with no entry
     * reads as disabled through isSpectrumTypeSavingEnabled.
     */
    private final Map<SpectrumType, Boolean> spectrumTypeSavingEnabled =
            new EnumMap<>(SpectrumType.class);
    private EnergyFormatList energyFormatList = EnergyFormatList.ADCCH;
    private SavingOptionList savingOptionList = SavingOptionList.NCHFILES;
    private boolean limitedFileSize = false;
    private double fileSize = 10d;
    private boolean listTimeSorting = false;

    /**
     * Default constructor. Fills the spectrum related support structures with the necessary
     * settings.
     */
    public AcquisitionMemento()
    {
        // The loop visits every SpectrumType constant, so both maps end with exactly one entry per
        // type, and getFileFormatSpectrum returns non-null for any non-null type until a caller
        // stores null.
        for (final SpectrumType type : SpectrumType.values())
        {
            switch (type)
            {
                // ENERGY is the only type that starts enabled for saving, and its default format
                // is N42.
                case ENERGY:
                    spectrumTypeSavingEnabled.put(type, Boolean.TRUE);
                    fileFormatSpectrumMap.put(type, FileFormatSpectrum.N42);
                    break;

                // PSD, TIME_DISTRIBUTION and DELTA_T fall through to one shared default: saving
                // disabled, format TXT.
                case PSD:
                case TIME_DISTRIBUTION:
                case DELTA_T:
                    spectrumTypeSavingEnabled.put(type, Boolean.FALSE);
                    fileFormatSpectrumMap.put(type, FileFormatSpectrum.TXT);
                    break;

                // ENERGY_PSD, ENERGY_ENERGY and TOF_ENERGY fall through to one shared default:
                // saving disabled, format JSON.
                case ENERGY_PSD:
                case ENERGY_ENERGY:
                case TOF_ENERGY:
                    spectrumTypeSavingEnabled.put(type, Boolean.FALSE);
                    fileFormatSpectrumMap.put(type, FileFormatSpectrum.JSON);
                    break;

                case MCS:
                    spectrumTypeSavingEnabled.put(type, Boolean.FALSE);
                    fileFormatSpectrumMap.put(type, FileFormatSpectrum.CSV);
                    break;

                // Catches any constant not named above, so a SpectrumType added later still gets a
                // disabled TXT entry and the rule of one entry per type still holds.
                default:
                    spectrumTypeSavingEnabled.put(type, Boolean.FALSE);
                    fileFormatSpectrumMap.put(type, FileFormatSpectrum.TXT);
                    break;
            }
        }
    }

    /**
     * @return true if real-time playback is enabled
     */
    public boolean isRealTimePlayback()
    {
        return realTimePlayback;
    }

    /**
     * @param realTimePlayback true to enable real-time playback
     */
    public void setRealTimePlayback(final boolean realTimePlayback)
    {
        this.realTimePlayback = realTimePlayback;
    }

    /**
     * @return the periodic spectra saving
     */
    public boolean isPeriodicSpectraSaving()
    {
        return periodicSpectraSaving;
    }

    /**
     * @param periodicSpectraSaving the periodic spectra saving state
     */
    public void setPeriodicSpectraSaving(final boolean periodicSpectraSaving)
    {
        this.periodicSpectraSaving = periodicSpectraSaving;
    }

    /**
     * @return the period used to perform spectra automatic saving
     */
    public double getSpectraAutomaticSavePeriod()
    {
        return spectraAutomaticSavePeriod;
    }

    /**
     * @param spectraAutomaticSavePeriod the period used to perform spectra automatic saving
     */
    public void setSpectraAutomaticSavePeriod(final double spectraAutomaticSavePeriod)
    {
        // The value is stored as given with no range check, so zero or negative periods are kept.
        this.spectraAutomaticSavePeriod = spectraAutomaticSavePeriod;
    }

    /**
     * @return true if spectra must be saved when acquisition stops
     */
    public boolean isSaveSpectraOnStop()
    {
        return saveSpectraOnStop;
    }

    /**
     * @param saveSpectraOnStop true if spectra must be saved when acquisition stops
     */
    public void setSaveSpectraOnStop(final boolean saveSpectraOnStop)
    {
        this.saveSpectraOnStop = saveSpectraOnStop;
    }

    public boolean isROOTSavingEnabled()
    {
        return ROOTSavingEnabled;
    }

    public void setROOTSavingEnabled(final boolean newVal)
    {
        ROOTSavingEnabled = newVal;
    }

    public FileFormatList getFileFormatList()
    {
        return fileFormatList;
    }

    public void setFileFormatList(final FileFormatList fileFormatList)
    {
        this.fileFormatList = fileFormatList;
    }

    public FileFormatSpectrum getFileFormatSpectrum(final SpectrumType spectrumType)
    {
        // For a type no caller has set, this returns the default the constructor stored; for a
        // null type it returns null, because EnumMap.get accepts a null key.
        return fileFormatSpectrumMap.get(spectrumType);
    }

    public void setFileFormatSpectrum(final FileFormatSpectrum fileFormatSpectrum,
            final SpectrumType spectrumType)
    {
        // The arguments come as format then type, the reverse of the map's key-value order; a null
        // type throws NullPointerException from EnumMap.put.
        fileFormatSpectrumMap.put(spectrumType, fileFormatSpectrum);
    }

    /**
     * @return state of the timed run
     */
    public boolean isTimedRunEnabled()
    {
        return timedRunEnabled;
    }

    /**
     * @param timedRun true to enable timed run
     */
    public void setTimedRunEnabled(final boolean timedRun)
    {
        timedRunEnabled = timedRun;
    }

    /**
     * @return the timed run duration
     */
    public long getTimedRunDuration()
    {
        return timedRunDuration;
    }

    /**
     * @param timedRunSeconds timed run duration
     */
    public void setTimedRunDuration(final long timedRunSeconds)
    {
        // The value is stored with no checks; hashCode folds this long into an int.
        timedRunDuration = timedRunSeconds;
    }

    /**
     * @return the acquisitionMode
     */
    public AcquisitionMode getAcquisitionMode()
    {
        return acquisitionMode;
    }

    /**
     * @param acquisitionMode the acquisitionMode to set
     */
    public void setAcquisitionMode(final AcquisitionMode acquisitionMode)
    {
        // Null is accepted here, and equals and hashCode still work with it, since enums are
        // compared by reference and hashed through Objects.hashCode.
        this.acquisitionMode = acquisitionMode;
    }

    /**
     * @return the inputFileLoopEnabled
     */
    public boolean isInputFileLoopEnabled()
    {
        return inputFileLoopEnabled;
    }

    /**
     * @param inputFileLoopEnabled the inputFileLoopEnabled to set
     */
    public void setInputFileLoopEnabled(final boolean inputFileLoopEnabled)
    {
        this.inputFileLoopEnabled = inputFileLoopEnabled;
    }

    /**
     * @return the saveOffline
     */
    public boolean isSaveOffline()
    {
        return saveOffline;
    }

    /**
     * @param saveOffline the saveOffline to set
     */
    public void setSaveOffline(final boolean saveOffline)
    {
        this.saveOffline = saveOffline;
    }

    /**
     * @return the saveRaw
     */
    public boolean isSaveRaw()
    {
        return saveRaw;
    }

    /**
     * @param saveRaw the saveRaw to set
     */
    public void setSaveRaw(final boolean saveRaw)
    {
        this.saveRaw = saveRaw;
    }

    /**
     * @return the saveUnfiltered
     */
    public boolean isSaveUnfiltered()
    {
        return saveUnfiltered;
    }

    /**
     * @param saveUnfiltered the saveUnfiltered to set
     */
    public void setSaveUnfiltered(final boolean saveUnfiltered)
    {
        this.saveUnfiltered = saveUnfiltered;
    }

    /**
     * @return the saveFiltered
     */
    public boolean isSaveFiltered()
    {
        return saveFiltered;
    }

    /**
     * @param saveFiltered the saveFiltered to set
     */
    public void setSaveFiltered(final boolean saveFiltered)
    {
        this.saveFiltered = saveFiltered;
    }

    /**
     * @return the dataSocket
     */
    public boolean isDataSocket()
    {
        return dataSocket;
    }

    /**
     * @param dataSocket the dataSocket to set
     */
    public void setDataSocket(final boolean dataSocket)
    {
        this.dataSocket = dataSocket;
    }

    /**
     * @return the autoTriggerEnabled
     */
    public boolean isAutoTriggerEnabled()
    {
        return autoTriggerEnabled;
    }

    /**
     * @param autoTriggerEnabled the autoTriggerEnabled to set
     */
    public void setAutoTriggerEnabled(final boolean autoTriggerEnabled)
    {
        this.autoTriggerEnabled = autoTriggerEnabled;
    }

    /**
     * @return the runId
     */
    public String getRunId()
    {
        return runId;
    }

    /**
     * @param runId the runId to set
     */
    public void setRunId(final String runId)
    {
        // A null run id is accepted; equals and hashCode handle it through Objects.equals and
        // Objects.hashCode.
        this.runId = runId;
    }

    /**
     * @return the autoIncrementRunId
     */
    public boolean isAutoIncrementRunId()
    {
        return autoIncrementRunId;
    }

    /**
     * @param autoIncrementRunId the autoIncrementRunId to set
     */
    public void setAutoIncrementRunId(final boolean autoIncrementRunId)
    {
        this.autoIncrementRunId = autoIncrementRunId;
    }

    /**
     * @param spectrumType type of spectrum to query for
     * @return true if the spectrum type is enabled for saving, false else
     */
    public boolean isSpectrumTypeSavingEnabled(final SpectrumType spectrumType)
    {
        // get returns null both when the type has no entry and when the type is null, so the guard
        // below turns both cases into false instead of failing on unboxing.
        final Boolean b = spectrumTypeSavingEnabled.get(spectrumType);
        return b == null ? false : b.booleanValue();
    }

    /**
     * @param spectrumType type of spectrum to set state for
     * @param value desired state of saving for a given spectrum type
     */
    public void setSpectrumTypeSavingEnabled(final SpectrumType spectrumType,
                                             final boolean value)
    {
        // The boolean is autoboxed to Boolean.TRUE or Boolean.FALSE; a null type throws
        // NullPointerException.
        spectrumTypeSavingEnabled.put(spectrumType, value);
    }

    /**
     * @return the energyFormatList
     */
    public EnergyFormatList getEnergyFormatList()
    {
        return energyFormatList;
    }

    /**
     * @param energyFormatList the energyFormatList to set
     */
    public void setEnergyFormatList(final EnergyFormatList energyFormatList)
    {
        this.energyFormatList = energyFormatList;
    }

    /**
     * @return the savingOptionList
     */
    public SavingOptionList getSavingOptionList()
    {
        return savingOptionList;
    }

    /**
     * @param savingOptionList the savingOptionList to set
     */
    public void setSavingOptionList(final SavingOptionList savingOptionList)
    {
        this.savingOptionList = savingOptionList;
    }

    /**
     * @return the limitedFileSize
     */
    public boolean isLimitedFileSize()
    {
        return limitedFileSize;
    }

    /**
     * @param limitedFileSize the limitedFileSize to set
     */
    public void setLimitedFileSize(final boolean limitedFileSize)
    {
        this.limitedFileSize = limitedFileSize;
    }

    /**
     * @return the fileSize
     */
    public double getFileSize()
    {
        return fileSize;
    }

    /**
     * @param fileSize the fileSize to set
     */
    public void setFileSize(final double fileSize)
    {
        // The size is stored as given, with no check against zero or negative values.
        this.fileSize = fileSize;
    }

    /**
     * @return the listTimeSorting
     */
    public boolean isListTimeSorted()
    {
        return listTimeSorting;
    }

    /**
     * @param listTimeSorting the listTimeSorting to set
     */
    public void setListTimeSorting(final boolean listTimeSorting)
    {
        this.listTimeSorting = listTimeSorting;
    }

    @Override
    public int hashCode()
    {
        // The hash starts at 7, and for each field it is multiplied by 71 and that field's hash is
        // added, with int overflow wrapping silently. For example, with a null acquisitionMode the
        // first step gives 71 * 7 + 0 = 497. The fields are the same 25 that equals compares, so a
        // new field must be added to both methods.
        int hash = 7;
        hash = 71 * hash + Objects.hashCode(this.acquisitionMode);
        hash = 71 * hash + (this.inputFileLoopEnabled ? 1 : 0);
        hash = 71 * hash + (this.saveOffline ? 1 : 0);
        hash = 71 * hash + (this.saveRaw ? 1 : 0);
        hash = 71 * hash + (this.saveUnfiltered ? 1 : 0);
        hash = 71 * hash + (this.saveFiltered ? 1 : 0);
        hash = 71 * hash + (this.dataSocket ? 1 : 0);
        hash = 71 * hash + (this.autoTriggerEnabled ? 1 : 0);
        hash = 71 * hash + (this.timedRunEnabled ? 1 : 0);
        // The 64-bit value is folded into 32 bits by XOR-ing its high and low words, which gives
        // the same result as Long.hashCode; for the default 100 the high word is 0, so the term is
        // 100.
        hash = 71 * hash + (int)(this.timedRunDuration    ^ (this.timedRunDuration       >>> 32));
        hash = 71 * hash + Objects.hashCode(this.runId);
        hash = 71 * hash + (this.autoIncrementRunId ? 1 : 0);
        hash = 71 * hash + Objects.hashCode(this.fileFormatList);
        // A Map's hash is the sum of its entries' hashes, so two maps with the same contents hash
        // alike no matter what order they were filled in.
        hash = 71 * hash + Objects.hashCode(this.fileFormatSpectrumMap);
        hash = 71 * hash + (this.ROOTSavingEnabled ? 1 : 0);
        hash = 71 * hash + (this.saveSpectraOnStop ? 1 : 0);
        // The double is hashed through its raw bit pattern, folded the same way as the long above,
        // which matches Double.hashCode.
        hash = 71 * hash + (int) (Double.doubleToLongBits(this.spectraAutomaticSavePeriod)
                                  ^ (Double.doubleToLongBits(this.spectraAutomaticSavePeriod) >>> 32));
        hash = 71 * hash + (this.periodicSpectraSaving ? 1 : 0);
        hash = 71 * hash + (this.realTimePlayback ? 1 : 0);
        hash = 71 * hash + Objects.hashCode(this.spectrumTypeSavingEnabled);
        hash = 71 * hash + Objects.hashCode(this.energyFormatList);
        hash = 71 * hash + Objects.hashCode(this.savingOptionList);
        hash = 71 * hash + (this.limitedFileSize ? 1 : 0);
        hash = 71 * hash + (int) (Double.doubleToLongBits(this.fileSize)
                                  ^ (Double.doubleToLongBits(this.fileSize) >>> 32));
        hash = 71 * hash + (this.listTimeSorting ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(final Object obj)
    {
        // The identity check skips comparing all the fields when an object is compared with
        // itself.
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Comparing with getClass means an instance of a subclass never equals an
        // AcquisitionMemento, even when every field value matches.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final AcquisitionMemento other = (AcquisitionMemento) obj;
        // Primitive fields are compared first and object fields after them; the order only decides
        // how soon a mismatch returns.
        if (this.inputFileLoopEnabled != other.inputFileLoopEnabled)
        {
            return false;
        }
        if (this.saveOffline != other.saveOffline)
        {
            return false;
        }
        if (this.saveRaw != other.saveRaw)
        {
            return false;
        }
        if (this.saveUnfiltered != other.saveUnfiltered)
        {
            return false;
        }
        if (this.saveFiltered != other.saveFiltered)
        {
            return false;
        }
        if (this.dataSocket != other.dataSocket)
        {
            return false;
        }
        if (this.autoTriggerEnabled != other.autoTriggerEnabled)
        {
            return false;
        }
        if (this.timedRunEnabled != other.timedRunEnabled)
        {
            return false;
        }
        if (this.timedRunDuration != other.timedRunDuration)
        {
            return false;
        }
        if (this.autoIncrementRunId != other.autoIncrementRunId)
        {
            return false;
        }
        if (this.saveSpectraOnStop != other.saveSpectraOnStop)
        {
            return false;
        }
        if (this.spectraAutomaticSavePeriod != other.spectraAutomaticSavePeriod)
        {
            return false;
        }
        if (this.periodicSpectraSaving != other.periodicSpectraSaving)
        {
            return false;
        }
        if (this.realTimePlayback != other.realTimePlayback)
        {
            return false;
        }
        if (!Objects.equals(this.runId, other.runId))
        {
            return false;
        }
        // Enum constants are singletons, so a reference comparison is enough, and a null here
        // equals only another null.
        if (this.acquisitionMode != other.acquisitionMode)
        {
            return false;
        }
        if (this.fileFormatList != other.fileFormatList)
        {
            return false;
        }
        // Map.equals compares the entries by content, so neither the concrete map class nor the
        // insertion order matters.
        if (!Objects.equals(this.fileFormatSpectrumMap, other.fileFormatSpectrumMap))
        {
            return false;
        }
        if (this.ROOTSavingEnabled != other.ROOTSavingEnabled)
        {
            return false;
        }
        if (!Objects.equals(this.spectrumTypeSavingEnabled, other.spectrumTypeSavingEnabled))
        {
            return false;
        }
        if (this.energyFormatList != other.energyFormatList)
        {
            return false;
        }
        if (this.savingOptionList != other.savingOptionList)
        {
            return false;
        }
        if (this.limitedFileSize != other.limitedFileSize)
        {
            return false;
        }
        if (this.fileSize != other.fileSize)
        {
            return false;
        }
        if (this.listTimeSorting != other.listTimeSorting)
        {
            return false;
        }
        // This is reached only when all 25 fields match.
        return true;
    }
}
