/*
 * Holds one board's description as properties filled one at a time through setters and read back
 * through getters, with no checking or conversion. Numeric fields start at 0 and object fields at
 * null until their setter runs, so a reader cannot tell an unset count from a real zero. Firmware
 * versions are held as SoftwareVersion objects, while the other version strings stay raw text.
 */
package it.caen.spectroscopy;

/**
 * Information about a board, as the server reports it when the board is added.
 */
public class BoardInformation {

    private String modelName;
    private int model;
    /**
     * Both firmware versions keep the SoftwareVersion reference that was passed in, not a copy, so
     * a later setMajor on that object also changes what this board reports.
     */
    private SoftwareVersion rocFirmwareVersion;
    private SoftwareVersion amcFirmwareVersion;
    /**
     * Free-form version text is stored unparsed; SoftwareVersion.parse could turn a string like
     * "4.22 build b906" into a version, but nothing here does so.
     */
    private String cupVer;
    private String fwVer;
    private String license;
    private String serialNumber;
    /**
     * Starts as null rather than BoardFamily.UNKNOWN, so reading getFamily before setFamily must
     * handle null. A numeric family code maps to a value through BoardFamily.byCode, which gives
     * UNKNOWN for unmatched codes such as 10.
     */
    private BoardFamily family;
    private int hvChannelCount;
    /**
     * As with family, this is null until setFormFactor runs; BoardFormFactor.byCode maps codes 0
     * to 3 and gives UNKNOWN for any other code.
     */
    private BoardFormFactor formFactor;
    private int pcbRevision;
    /**
     * None of the counts and bit widths from here on has a unit or range check, and any whose
     * setter was never called reads as 0.
     */
    private int adcBitCount;
    private int sampleTime;
    private int lvdsGroupCount;
    private int analogueTraceCount;
    private int digitalTraceCount;
    private int energyBitCount;
    private int tracesBitCount;
    private int daqChannelCount;
    private int daqGroupCount;
    private int vgaCount;

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public SoftwareVersion getRocFirmwareVersion() {
        return rocFirmwareVersion;
    }

    public void setRocFirmwareVersion(SoftwareVersion rocFirmwareVersion) {
        this.rocFirmwareVersion = rocFirmwareVersion;
    }

    public SoftwareVersion getAmcFirmwareVersion() {
        return amcFirmwareVersion;
    }

    public void setAmcFirmwareVersion(SoftwareVersion amcFirmwareVersion) {
        this.amcFirmwareVersion = amcFirmwareVersion;
    }

    public String getCupVer() {
        return cupVer;
    }

    public void setCupVer(String cupVer) {
        this.cupVer = cupVer;
    }

    public String getFwVer() {
        return fwVer;
    }

    public void SetFwVer(String fwVer) {
        this.fwVer = fwVer;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public BoardFamily getFamily() {
        return family;
    }

    /**
     * Accepts null as well as UNKNOWN; is27XX on the stored value is true only for XX2740 and
     * XX2745.
     */
    public void setFamily(BoardFamily family) {
        this.family = family;
    }

    public void setHvChannelCount(int hvChannelCount) {
        this.hvChannelCount = hvChannelCount;
    }

    public BoardFormFactor getFormFactor() {
        return formFactor;
    }

    public void setFormFactor(BoardFormFactor formFactor) {
        this.formFactor = formFactor;
    }

    public void setPcbRevision(int pcbRevision) {
        this.pcbRevision = pcbRevision;
    }

    public int getAdcBitCount() {
        return adcBitCount;
    }

    public void setAdcBitCount(int adcBitCount) {
        this.adcBitCount = adcBitCount;
    }

    public int getSampleTime() {
        return sampleTime;
    }

    public void setSampleTime(int sampleTime) {
        this.sampleTime = sampleTime;
    }

    public int getLvdsGroupCount() {
        return lvdsGroupCount;
    }

    public void setLvdsGroupCount(int lvdsGroupCount) {
        this.lvdsGroupCount = lvdsGroupCount;
    }

    public int getAnalogueTraceCount() {
        return analogueTraceCount;
    }

    public void setAnalogueTraceCount(int analogueTraceCount) {
        this.analogueTraceCount = analogueTraceCount;
    }

    public int getDigitalTraceCount() {
        return digitalTraceCount;
    }

    public void setDigitalTraceCount(int digitalTraceCount) {
        this.digitalTraceCount = digitalTraceCount;
    }

    public int getEnergyBitCount() {
        return energyBitCount;
    }

    public void setEnergyBitCount(int energyBitCount) {
        this.energyBitCount = energyBitCount;
    }

    public int getTracesBitCount() {
        return tracesBitCount;
    }

    public void setTracesBitCount(int tracesBitCount) {
        this.tracesBitCount = tracesBitCount;
    }

    public int getDaqChannelCount() {
        return daqChannelCount;
    }

    public void setDaqChannelCount(int daqChannelCount) {
        this.daqChannelCount = daqChannelCount;
    }

    public int getDaqGroupCount() {
        return daqGroupCount;
    }

    public void setDaqGroupCount(int daqGroupCount) {
        this.daqGroupCount = daqGroupCount;
    }

    public int getVgaCount() {
        return vgaCount;
    }

    public void setVgaCount(int vgaCount) {
        this.vgaCount = vgaCount;
    }

}
