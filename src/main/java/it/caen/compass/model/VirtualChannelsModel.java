package it.caen.compass.model;

import it.caen.compass.model.filters.EvtBldMode;
import it.caen.compass.model.mementos.VirtualChannelsMemento;
import it.caen.compass.model.statistics.VirtualChannelStatisticsModel;

import java.util.Arrays;
import java.util.Objects;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Virtual Channels data model class.
 *
 */
@SuppressWarnings("serial")
public class VirtualChannelsModel extends AbstractModel{

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 71 * hash + Objects.hashCode(this.evtBldMode);
		hash = 71 * hash + this.evtBldNCh;
		hash = 71 * hash + Arrays.deepHashCode(this.evtBldChannels);
		hash = 71 * hash + this.evtBldMajority;
		hash = 71 * hash + (int) (Double.doubleToLongBits(this.evtBldTimeWindow) ^ (Double.doubleToLongBits(this.evtBldTimeWindow) >>> 32));
		hash = 71 * hash + Objects.hashCode(this.virtualChannelEbin);
		hash = 71 * hash + Objects.hashCode(this.virtualChannelPSDbin);
		hash = 71 * hash + Objects.hashCode(this.virtualChannelTbin);
		hash = 71 * hash + Objects.hashCode(this.virtualChannelTOFbin);
		hash = 71 * hash + Objects.hashCode(this.virtualChannelE2dbin);
		hash = 71 * hash + Objects.hashCode(this.virtualChannelPSD2dbin);
		hash = 71 * hash + Objects.hashCode(this.virtualChannelTmin);
		hash = 71 * hash + Objects.hashCode(this.virtualChannelTmax);
		hash = 71 * hash + Objects.hashCode(this.virtualChannelTOFmin);
		hash = 71 * hash + Objects.hashCode(this.virtualChannelTOFmax);
		hash = 71 * hash + Objects.hashCode(this.virtualChannelCoarseGain);
		hash = 71 * hash + Objects.hashCode(this.virtualChannelCalibrationC0);
		hash = 71 * hash + Objects.hashCode(this.virtualChannelCalibrationC1);
		hash = 71 * hash + Objects.hashCode(this.virtualChannelCalibrationC2);
		hash = 71 * hash + Objects.hashCode(this.virtualChannelCalibrationUnit);
		return hash;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final VirtualChannelsModel other = (VirtualChannelsModel) obj;
		if (this.evtBldNCh != other.evtBldNCh) {
			return false;
		}
		if (this.evtBldMajority != other.evtBldMajority) {
			return false;
		}
		if (Double.doubleToLongBits(this.evtBldTimeWindow) != Double.doubleToLongBits(other.evtBldTimeWindow)) {
			return false;
		}
		if (!Objects.equals(this.virtualChannelCalibrationUnit, other.virtualChannelCalibrationUnit)) {
			return false;
		}
		if (this.evtBldMode != other.evtBldMode) {
			return false;
		}
		if (!Arrays.deepEquals(this.evtBldChannels, other.evtBldChannels)) {
			return false;
		}
		if (!Objects.equals(this.virtualChannelEbin, other.virtualChannelEbin)) {
			return false;
		}
		if (!Objects.equals(this.virtualChannelPSDbin, other.virtualChannelPSDbin)) {
			return false;
		}
		if (!Objects.equals(this.virtualChannelTbin, other.virtualChannelTbin)) {
			return false;
		}
		if (!Objects.equals(this.virtualChannelTOFbin, other.virtualChannelTOFbin)) {
			return false;
		}
		if (!Objects.equals(this.virtualChannelE2dbin, other.virtualChannelE2dbin)) {
			return false;
		}
		if (!Objects.equals(this.virtualChannelPSD2dbin, other.virtualChannelPSD2dbin)) {
			return false;
		}
		if (!Objects.equals(this.virtualChannelTmin, other.virtualChannelTmin)) {
			return false;
		}
		if (!Objects.equals(this.virtualChannelTmax, other.virtualChannelTmax)) {
			return false;
		}
		if (!Objects.equals(this.virtualChannelTOFmin, other.virtualChannelTOFmin)) {
			return false;
		}
		if (!Objects.equals(this.virtualChannelTOFmax, other.virtualChannelTOFmax)) {
			return false;
		}
		if (!Objects.equals(this.virtualChannelCoarseGain, other.virtualChannelCoarseGain)) {
			return false;
		}
		if (!Objects.equals(this.virtualChannelCalibrationC0, other.virtualChannelCalibrationC0)) {
			return false;
		}
		if (!Objects.equals(this.virtualChannelCalibrationC1, other.virtualChannelCalibrationC1)) {
			return false;
		}
		if (!Objects.equals(this.virtualChannelCalibrationC2, other.virtualChannelCalibrationC2)) {
			return false;
		}
		return true;
	}

	public static final int EVTBLD_MAXNCHANNELS = 8;
	public static final int EVTBLD_MINNCHANNELS = 2;
	public static final int EVTBLD_STEPNCHANNELS = 2;
	
	public static final Integer ENERGYBINVALUES[] = {16384, 8192, 4096, 2048, 1024, 512, 256};
	public static final Integer PSDBINVALUES[] = {16384, 8192, 4096, 2048, 1024};
	public static final Integer TIMEBINVALUES[] = {10000, 5000, 2000, 1000, 500, 200, 100};
	public static final Integer SCATTERBINVALUES[] = {1024, 512, 256, 128};
	
	public static final Double COARSEGAINVALUES[] = {8.0, 4.0, 2.0, 1.0, 0.5, 0.25, 0.125};
	
	public static final String ENERGYUNITVALUES[] = {"keV", "MeV"};
	
	public static final String PROP_EVTBLDMODE = "evtBldMode";
	public static final String PROP_EVTBLDNCH = "evtBldNCh";
	public static final String PROP_EVTBLDCHANNELS = "evtBldChannels";
	public static final String PROP_EVTBLDMAJORITY = "evtBldMajority";
	public static final String PROP_EVTBLDTIMEWINDOW = "evtBldTimeWindow";
	
	public static final String PROP_EBIN = "virtualChannelEbin";
	public static final String PROP_PSDBIN = "virtualChannelPSDbin";
	public static final String PROP_TBIN = "virtualChannelTbin";
	public static final String PROP_TOFBIN = "virtualChannelTOFbin";
	public static final String PROP_E2DBIN = "virtualChannelE2dbin";
	public static final String PROP_PSD2DBIN = "virtualChannelPSD2dbin";
	public static final String PROP_TMIN = "virtualChannelTmin";
	public static final String PROP_TMAX = "virtualChannelTmax";
	public static final String PROP_TOFMIN = "virtualChannelTOFmin";
	public static final String PROP_TOFMAX = "virtualChannelTOFmax";
	public static final String PROP_COARSEGAIN = "virtualChannelCoarseGain";
	
	public static final String PROP_CALIBRATIONC0 = "virtualChannelCalibrationC0";
	public static final String PROP_CALIBRATIONC1 = "virtualChannelCalibrationC1";
	public static final String PROP_CALIBRATIONC2 = "virtualChannelCalibrationC2";
	public static final String PROP_CALIBRATIONUNIT = "virtualChannelCalibrationUnit";

	public static final String PARAMETER_ENERGY_CALIBRATION_P0_ID = "SW_PARAMETER_CH_ENERGY_CALIBRATION_P0";
	public static final String PARAMETER_ENERGY_CALIBRATION_P1_ID = "SW_PARAMETER_CH_ENERGY_CALIBRATION_P1";
	public static final String PARAMETER_ENERGY_CALIBRATION_P2_ID = "SW_PARAMETER_CH_ENERGY_CALIBRATION_P2";
	
	public static final String PARAMETER_ENERGY_CALIBRATION_UDM_ID = "SW_PARAMETER_CH_ENERGY_CALIBRATION_UDM";
	
	// Event building data
	private EvtBldMode evtBldMode;			// Event building algorithm
	private int evtBldNCh; 					// Number of channels in event building chain (maximum: 8)
	private String evtBldChannels[];		// List of channels for event building
	private int evtBldMajority; 			// Number of channels that must have fired for an event to be triggered (default: 2)
	private double evtBldTimeWindow;		// Time window for an event to be triggered
		
	// Binning and integral coordinates
	private Integer virtualChannelEbin;
	private Integer virtualChannelPSDbin;
	private Integer virtualChannelTbin;
	private Integer virtualChannelTOFbin;
	private Integer virtualChannelE2dbin;
	private Integer virtualChannelPSD2dbin;
	private Double virtualChannelTmin;
	private Double virtualChannelTmax;
	private Double virtualChannelTOFmin;
	private Double virtualChannelTOFmax;
	private Double virtualChannelCoarseGain;
	
	// Calibration values
	private Double virtualChannelCalibrationC0;
	private Double virtualChannelCalibrationC1;
	private Double virtualChannelCalibrationC2;
	
	private String virtualChannelCalibrationUnit;
	
	// Statistics section
	@XmlTransient
	private final VirtualChannelStatisticsModel statistics;
	
	/**
	 * Constructor
	 */
	public VirtualChannelsModel(){
		super();
		
		this.evtBldMode = EvtBldMode.NONE;
		this.evtBldNCh = EVTBLD_MINNCHANNELS;
		this.evtBldChannels = new String[EVTBLD_MAXNCHANNELS];
		this.evtBldMajority = EVTBLD_MINNCHANNELS;
		this.evtBldTimeWindow = 100.0;
		
		this.virtualChannelEbin = ENERGYBINVALUES[0];
		this.virtualChannelPSDbin = PSDBINVALUES[0];
		this.virtualChannelTbin = TIMEBINVALUES[0];
		this.virtualChannelTOFbin = TIMEBINVALUES[0];
		this.virtualChannelE2dbin = SCATTERBINVALUES[1];
		this.virtualChannelPSD2dbin = SCATTERBINVALUES[1];
		this.virtualChannelTmin = 0.0;
		this.virtualChannelTmax = 10000.0;
		this.virtualChannelTOFmin = -1000.0;
		this.virtualChannelTOFmax = 1000.0;
		this.virtualChannelCoarseGain = 1.0;
		
		this.virtualChannelCalibrationC0 = 0.0;
		this.virtualChannelCalibrationC1 = 1.0;
		this.virtualChannelCalibrationC2 = 0.0;
		this.virtualChannelCalibrationUnit = ENERGYUNITVALUES[0];
				
		this.statistics = new VirtualChannelStatisticsModel(this);
	}

	/**
	 * Gets statistics model.
	 *
	 * @return model
	 */
	public VirtualChannelStatisticsModel getStatistics() {
		return this.statistics;
	}


	/**
	 * Gets Event Building mode.
	 *
	 * @return the Event Building
	 */
    public EvtBldMode getEvtBldMode(){
            return this.evtBldMode;
    }
 
    /**
     * Sets Event Building mode
     *
     * @param newValue the Event Building mode to set
     */
    public void setEvtBldMode(EvtBldMode newValue){
            EvtBldMode oldValue = this.getEvtBldMode();
            this.evtBldMode = newValue;
            this.firePropertyChange(PROP_EVTBLDMODE, oldValue, newValue);
    }

    /**
     * Gets number of channels for Event Building.
     *
     * @return the number of channels
     */
    public int getEvtBldNCh(){
             return this.evtBldNCh;
    }
    
    /**
     * Sets number of channels for Event Building
     *
     * @param newValue the number of channels to set
     */
    public void setEvtBldNCh(int newValue){
    	int oldValue = this.getEvtBldNCh();
        this.evtBldNCh = newValue;
        this.firePropertyChange(PROP_EVTBLDNCH, oldValue, newValue);
    }
    
    /**
     * Gets list of channels for Event Building.
     *
     * @param index the index of the channel list
     * @return an Event Building channel
     */
    public String getEvtBldChannels(int index){
            return this.evtBldChannels[index];
    }
 
    /**
     * Sets list of channels for Event Building
     *
     * @param item the channel index to set
     * @param newValue the channel number to set
     */
    public void setEvtBldChannels(int item, String newValue){
            String oldValue = this.evtBldChannels[item];
            this.evtBldChannels[item] = newValue;
            this.fireIndexedPropertyChange(PROP_EVTBLDCHANNELS, item, oldValue, newValue);
    }


	/**
	 * Gets majority required for Event Building
	 *
	 * @return the majority required for Event Building
	 */
    public int getEvtBldMajority(){
            return this.evtBldMajority;
    }
 
    /**
     * Sets majority required for Event Building
     *
     * @param newValue the majority to set
     */
    public void setEvtBldMajority(int newValue){
            int oldValue = this.getEvtBldMajority();
            this.evtBldMajority = newValue;
            this.firePropertyChange(PROP_EVTBLDMAJORITY, oldValue, newValue);
    }


	/**
	 * Gets time window required for Event Building
	 *
	 * @return the time window required for Event Building
	 */
    public double getEvtBldTimeWindow(){
                return this.evtBldTimeWindow;
    }
 
    /**
     * Sets time window required for Event Building
     *
     * @param newValue the time window to set
     */
    public void setEvtBldTimeWindow(double newValue){
            double oldValue = this.getEvtBldTimeWindow();
            this.evtBldTimeWindow = newValue;
            this.firePropertyChange(PROP_EVTBLDTIMEWINDOW, Double.valueOf(oldValue), Double.valueOf(newValue));
    }
    
    
	/**
	 * Gets the Energy bin width.
	 *
	 * @return the Energy bin
	 */
    public Integer getVirtualChannelEbin(){
            return this.virtualChannelEbin;
    }
 
    /**
     * Sets the Energy bin width
     *
     * @param newValue the Energy bin to set
     */
    public void setVirtualChannelEbin(Integer newValue){
            Integer oldValue = this.getVirtualChannelEbin();
            this.virtualChannelEbin = newValue;
            this.firePropertyChange(PROP_EBIN, oldValue, newValue);
    }


	/**
	 * Gets the PSD bin width.
	 *
	 * @return the PSD bin
	 */
    public Integer getVirtualChannelPSDbin(){
            return this.virtualChannelPSDbin;
    }
 
    /**
     * Sets the PSD bin width
     *
     * @param newValue the PSD bin to set
     */
    public void setVirtualChannelPSDbin(Integer newValue){
            Integer oldValue = this.getVirtualChannelPSDbin();
            this.virtualChannelPSDbin = newValue;
            this.firePropertyChange(PROP_PSDBIN, oldValue, newValue);
    }


	/**
	 * Gets the Time bin width.
	 *
	 * @return the time bin
	 */
    public Integer getVirtualChannelTbin(){
            return this.virtualChannelTbin;
    }
 
    /**
     * Sets the Time bin width
     *
     * @param newValue the time bin to set
     */
    public void setVirtualChannelTbin(Integer newValue){
            Integer oldValue = this.getVirtualChannelTbin();
            this.virtualChannelTbin = newValue;
            this.firePropertyChange(PROP_TBIN, oldValue, newValue);
    }


	/**
	 * Gets the Time Of Flight bin width.
	 *
	 * @return the Time Of Flight bin
	 */
    public Integer getVirtualChannelTOFbin(){
            return this.virtualChannelTOFbin;
    }
 
    /**
     * Sets the Time Of Flight bin width
     *
     * @param newValue the Time Of Flight bin to set
     */
    public void setVirtualChannelTOFbin(Integer newValue){
            Integer oldValue = this.getVirtualChannelTOFbin();
            this.virtualChannelTOFbin = newValue;
            this.firePropertyChange(PROP_TOFBIN, oldValue, newValue);
    }


	/**
	 * Gets the Energy - Energy bin width.
	 *
	 * @return the Energy - Energy bin
	 */
    public Integer getVirtualChannelE2dbin(){
            return this.virtualChannelE2dbin;
    }
 
    /**
     * Sets the Energy - Energy bin width
     *
     * @param newValue the Energy - Energy bin to set
     */
    public void setVirtualChannelE2dbin(Integer newValue){
            Integer oldValue = this.getVirtualChannelE2dbin();
            this.virtualChannelE2dbin = newValue;
            this.firePropertyChange(PROP_E2DBIN, oldValue, newValue);
    }


	/**
	 * Gets the PSD - PSD bin width.
	 *
	 * @return the PSD - PSD bin
	 */
    public Integer getVirtualChannelPSD2dbin(){
            return this.virtualChannelPSD2dbin;
    }
 
    /**
     * Sets the PSD - PSD bin width
     *
     * @param newValue the PSD - PSD bin to set
     */
    public void setVirtualChannelPSD2dbin(Integer newValue){
            Integer oldValue = this.getVirtualChannelPSD2dbin();
            this.virtualChannelPSD2dbin = newValue;
            this.firePropertyChange(PROP_PSD2DBIN, oldValue, newValue);
    }
 
    
	/**
	 * Gets time stamp minimum time.
	 *
	 * @return the minimum time
	 */
    public double getVirtualChannelTmin(){
            return this.virtualChannelTmin;
    }
 
    /**
     * Sets time stamp minimum
     *
     * @param newValue the minimum time to set
     */
    public void setVirtualChannelTmin(double newValue){
            double oldValue = this.getVirtualChannelTmin();
            this.virtualChannelTmin = newValue;
            this.firePropertyChange(PROP_TMIN, Double.valueOf(oldValue), Double.valueOf(newValue));
    }


	/**
	 * Gets time stamp maximum time.
	 *
	 * @return the maximum time
	 */
    public double getVirtualChannelTmax(){
            return this.virtualChannelTmax;
    }
 
    /**
     * Sets time stamp maximum
     *
     * @param newValue the maximum time to set
     */
    public void setVirtualChannelTmax(double newValue){
            double oldValue = this.getVirtualChannelTmax();
            this.virtualChannelTmax = newValue;
            this.firePropertyChange(PROP_TMAX, Double.valueOf(oldValue), Double.valueOf(newValue));
    }


	/**
	 * Gets Time Of Flight minimum time.
	 *
	 * @return the Time of Flight minimum time
	 */
    public double getVirtualChannelTOFmin(){
            return this.virtualChannelTOFmin;
    }
 
    /**
     * Sets Time Of Flight minimum time
     *
     * @param newValue the Time Of Flight minimum time to set
     */
    public void setVirtualChannelTOFmin(double newValue){
            double oldValue = this.getVirtualChannelTOFmin();
            this.virtualChannelTOFmin = newValue;
            this.firePropertyChange(PROP_TOFMIN, Double.valueOf(oldValue), Double.valueOf(newValue));
    }


	/**
	 * Gets Time Of Flight maximum time.
	 *
	 * @return the Time of Flight maximum time
	 */
    public double getVirtualChannelTOFmax(){
            return this.virtualChannelTOFmax;
    }
 
    /**
     * Sets Time Of Flight maximum time
     *
     * @param newValue the Time Of Flight maximum time to set
     */
    public void setVirtualChannelTOFmax(double newValue){
            double oldValue = this.getVirtualChannelTOFmax();
            this.virtualChannelTOFmax = newValue;
            this.firePropertyChange(PROP_TOFMAX, Double.valueOf(oldValue), Double.valueOf(newValue));
    }


	/**
	 * Gets Coarse Energy Gain for virtual channel data
	 *
	 * @return Coarse Energy Gain 
	 */
    public Double getVirtualChannelCoarseGain(){
            return this.virtualChannelCoarseGain;
    }
 
    /**
     * Sets Coarse Energy Gain for virtual channel data
     *
     * @param newValue the Coarse Energy Gain factor
     */
    public void setVirtualChannelCoarseGain(Double newValue){
            Double oldValue = this.getVirtualChannelCoarseGain();
            this.virtualChannelCoarseGain = newValue;
            this.firePropertyChange(PROP_COARSEGAIN, oldValue, newValue);
    }
    
    // Energy calibration constants management (C0, C1, C2)
    public void setValue(String parameterId, Double value) throws Exception {
		if(parameterId.compareTo(PARAMETER_ENERGY_CALIBRATION_P0_ID) == 0)
			this.setVirtualChannelCalibrationC0(value);
		else if(parameterId.compareTo(PARAMETER_ENERGY_CALIBRATION_P1_ID) == 0)
			this.setVirtualChannelCalibrationC1(value);
		else if(parameterId.compareTo(PARAMETER_ENERGY_CALIBRATION_P2_ID) == 0)
			this.setVirtualChannelCalibrationC2(value);
		else
			throw new Exception("Unsupported parameter ID for virtual channels");
    }
    
	/**
	 * Gets calibration C0 coefficient for virtual channel data
	 *
	 * @return Energy calibration C0 coefficient 
	 */
    public Double getVirtualChannelCalibrationC0(){
            return this.virtualChannelCalibrationC0;
    }
 
    /**
     * Sets calibration C0 coefficient for virtual channel data
     *
     * @param newValue the calibration C0 coefficient
     */
    public void setVirtualChannelCalibrationC0(Double newValue){
            Double oldValue = this.getVirtualChannelCalibrationC0();
            this.virtualChannelCalibrationC0 = newValue;
            this.firePropertyChange(PROP_CALIBRATIONC0, oldValue, newValue);
    }


	/**
	 * Gets calibration C1 coefficient for virtual channel data
	 *
	 * @return Energy calibration C1 coefficient 
	 */
    public Double getVirtualChannelCalibrationC1(){
            return this.virtualChannelCalibrationC1;
    }
 
    /**
     * Sets calibration C1 coefficient for virtual channel data
     *
     * @param newValue the calibration C1 coefficient
     */
    public void setVirtualChannelCalibrationC1(Double newValue){
            Double oldValue = this.getVirtualChannelCalibrationC1();
            this.virtualChannelCalibrationC1 = newValue;
            this.firePropertyChange(PROP_CALIBRATIONC1, oldValue, newValue);
    }


	/**
	 * Gets calibration C2 coefficient for virtual channel data
	 *
	 * @return Energy calibration C2 coefficient 
	 */
    public Double getVirtualChannelCalibrationC2(){
            return this.virtualChannelCalibrationC2;
    }
 
    /**
     * Sets calibration C2 coefficient for virtual channel data
     *
     * @param newValue the calibration C2 coefficient
     */
    public void setVirtualChannelCalibrationC2(Double newValue){
            Double oldValue = this.getVirtualChannelCalibrationC2();
            this.virtualChannelCalibrationC2 = newValue;
            this.firePropertyChange(PROP_CALIBRATIONC2, oldValue, newValue);
    }

    // Energy unit of measurement management
    public void setValue(String parameterId, String value) throws Exception {
		if(parameterId.compareTo(PARAMETER_ENERGY_CALIBRATION_UDM_ID) == 0)
			this.setVirtualChannelCalibrationUnit(value);
		else
			throw new Exception("Unsupported parameter ID for virtual channels");
    }
    
	/**
	 * Gets unit of measurement for energy calibration for virtual channel data.
	 *
	 * @return unit of measurement for energy calibration
	 */
    public String getVirtualChannelCalibrationUnit(){
            return this.virtualChannelCalibrationUnit;
    }
 
    /**
     * Sets unit of measurement for energy calibration for virtual channel data
     *
     * @param newValue the unit of measurement for energy calibration
     */
    public void setVirtualChannelCalibrationUnit(String newValue){
            String oldValue = this.getVirtualChannelCalibrationUnit();
            this.virtualChannelCalibrationUnit = newValue;
            this.firePropertyChange(PROP_CALIBRATIONUNIT, oldValue, newValue);
    }

	/**
	 * Creates a memento binding current model state to memento
	 * 
	 * @return current model state memento
	 */
	public VirtualChannelsMemento saveToMemento(){
		final VirtualChannelsMemento memento = new VirtualChannelsMemento();
		
		memento.setEvtBldMode(this.evtBldMode);
		memento.setEvtBldNCh(this.evtBldNCh);
		for(int i = 0; i < EVTBLD_MAXNCHANNELS; i++)
			memento.setEvtBldChannels(i, this.evtBldChannels[i]);
		memento.setEvtBldMajority(this.evtBldMajority);
		memento.setEvtBldTimeWindow(this.evtBldTimeWindow);
		
		memento.setVirtualChannelEbin(this.virtualChannelEbin);
		memento.setVirtualChannelPSDbin(this.virtualChannelPSDbin);
		memento.setVirtualChannelTbin(this.virtualChannelTbin);
		memento.setVirtualChannelTOFbin(this.virtualChannelTOFbin);
		memento.setVirtualChannelE2dbin(this.virtualChannelE2dbin);
		memento.setVirtualChannelPSD2dbin(this.virtualChannelPSD2dbin);
		memento.setVirtualChannelTmin(this.virtualChannelTmin);
		memento.setVirtualChannelTmax(this.virtualChannelTmax);
		memento.setVirtualChannelTOFmin(this.virtualChannelTOFmin);
		memento.setVirtualChannelTOFmax(this.virtualChannelTOFmax);
		memento.setVirtualChannelCoarseGain(this.virtualChannelCoarseGain);
		
		memento.setVirtualChannelCalibrationC0(this.virtualChannelCalibrationC0);
		memento.setVirtualChannelCalibrationC1(this.virtualChannelCalibrationC1);
		memento.setVirtualChannelCalibrationC2(this.virtualChannelCalibrationC2);
		memento.setVirtualChannelCalibrationUnit(this.virtualChannelCalibrationUnit);
		
		return memento;
	}
	
	/**
	 * Restores current model state from given memento
	 * 
	 * @param memento memento binding a previous model state
	 */
	public void restoreFromMemento(VirtualChannelsMemento memento){
		this.setEvtBldMode(memento.getEvtBldMode());
		this.setEvtBldNCh(memento.getEvtBldNCh());
		for(int i = 0; i < EVTBLD_MAXNCHANNELS; i++)
			this.setEvtBldChannels(i, memento.getEvtBldChannels(i));
		this.setEvtBldMajority(memento.getEvtBldMajority());
		this.setEvtBldTimeWindow(memento.getEvtBldTimeWindow());	
		
		this.setVirtualChannelEbin(memento.getVirtualChannelEbin());
		this.setVirtualChannelPSDbin(memento.getVirtualChannelPSDbin());
		this.setVirtualChannelTbin(memento.getVirtualChannelTbin());
		this.setVirtualChannelTOFbin(memento.getVirtualChannelTOFbin());
		this.setVirtualChannelE2dbin(memento.getVirtualChannelE2dbin());
		this.setVirtualChannelPSD2dbin(memento.getVirtualChannelPSD2dbin());
		this.setVirtualChannelTmin(memento.getVirtualChannelTmin());
		this.setVirtualChannelTmax(memento.getVirtualChannelTmax());
		this.setVirtualChannelTOFmin(memento.getVirtualChannelTOFmin());
		this.setVirtualChannelTOFmax(memento.getVirtualChannelTOFmax());
		this.setVirtualChannelCoarseGain(memento.getVirtualChannelCoarseGain());
		
		this.setVirtualChannelCalibrationC0(memento.getVirtualChannelCalibrationC0());
		this.setVirtualChannelCalibrationC1(memento.getVirtualChannelCalibrationC1());
		this.setVirtualChannelCalibrationC2(memento.getVirtualChannelCalibrationC2());
		this.setVirtualChannelCalibrationUnit(memento.getVirtualChannelCalibrationUnit());

	}
}
