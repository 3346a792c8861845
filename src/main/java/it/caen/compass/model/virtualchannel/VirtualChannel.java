/*
 * Holds the display and energy-calibration settings of one virtual channel, a named group of board
 * and DPP-channel members, and reports every change to the owning VirtualChannelModel as a
 * property-change event. Each setter saves the old value, stores the new one, then fires on the
 * parent, mostly under an event name made of a "virtualChannel_" tag followed by this channel's
 * name. Adding or removing a member first takes a copy of the channel with the copy constructor,
 * so listeners get a before state and the live object as the after state. The equality and hash
 * methods cover every setting here and then defer to the base group.
 */
package it.caen.compass.model.virtualchannel;

import it.caen.compass.model.AbstractEventGroup;
import it.caen.compass.model.VirtualChannelModel;
import it.caen.compass.model.eventbuilding.EventMember;

import java.util.Objects;

public class VirtualChannel extends AbstractEventGroup{

    // display setting
    protected int binE;
    protected int binPSD;
    protected int binT;
    protected int binTOF;
    protected int binE2D;
    protected int binPSD2D;
    protected int binTOF2D;
    /**
     * Time range for display; the naming constructor starts it at 0 to 10000, while the
     * time-of-flight range below starts symmetric at -1000 to 1000.
     */
    protected double tMin;
    protected double tMax;
    protected double tofMin;
    protected double tofMax;
    protected double coarseGain;

    /**
     * Three calibration coefficients with the unit below; they start as C0 = 0, C1 = 1, C2 = 0 and
     * are only stored and reported here, not applied.
     */
    protected double calibrationC0;
    protected double calibrationC1;
    protected double calibrationC2;

    /**
     * 
     * @see it.caen.compass.model.VirtualChannelModel#ENERGYUNITVALUES
     */
    protected String calibrationUnit;
    protected String old_name;
    

    /**
     * Fills every setting with a default: the 1D bins take the first entry of their
     * VirtualChannelModel value arrays, the time-of-flight bin reuses the time array, and the
     * calibration unit takes the first unit entry.
     */
    public VirtualChannel(VirtualChannelModel parent, String name){
        super(parent, name);
        
        this.binE = VirtualChannelModel.ENERGYBINVALUES[0];
        this.binPSD = VirtualChannelModel.PSDBINVALUES[0];
        this.binT = VirtualChannelModel.TIMEBINVALUES[0];
        this.binTOF = VirtualChannelModel.TIMEBINVALUES[0];
        // The three 2D bin counts take the second entry of the scatter array, not the first as the
        // 1D bins do.
        this.binE2D = VirtualChannelModel.SCATTERBINVALUES[1];
        this.binPSD2D = VirtualChannelModel.SCATTERBINVALUES[1];
        this.binTOF2D = VirtualChannelModel.SCATTERBINVALUES[1];
        this.tMin= 0;
        this.tMax=10000;
        this.tofMin=-1000;
        this.tofMax=1000;
        this.coarseGain = 1;
        this.calibrationC0 = 0;
        this.calibrationC1 = 1;
        this.calibrationC2 = 0 ;
        this.calibrationUnit = VirtualChannelModel.ENERGYUNITVALUES[0];
       
        // isEnable and the name come from the base group; a new channel starts enabled.
        this.isEnable = true;
        old_name = "";
    }

    /**
     * Copies every setting this class declares and leaves the base state to super(source);
     * addMember and removeMember use it to build the old value they fire.
     */
    public VirtualChannel(VirtualChannel source){
        super(source);
        
        this.binE = source.binE;
        this.binPSD = source.binPSD;
        this.binT = source.binT;
        this.binTOF = source.binTOF;
        this.binE2D = source.binE2D;
        this.binPSD2D = source.binPSD2D;
        this.binTOF2D = source.binTOF2D;
        this.tMin=source.tMin;
        this.tMax=source.tMax;
        this.tofMin=source.tofMin;
        this.tofMax=source.tofMax;
        this.coarseGain = source.coarseGain;
        this.calibrationC0 = source.calibrationC0;
        this.calibrationC1 = source.calibrationC1;
        this.calibrationC2 = source.calibrationC2 ;
        this.calibrationUnit = source.calibrationUnit;
        
    }

    @Override
    protected void addMember(EventMember member) {
        // The copy must be taken before super.addMember runs, otherwise the old value would
        // already hold the new member and listeners could not tell what changed.
        VirtualChannel old = new VirtualChannel(this);
        super.addMember(member);
        // Runs before the event fires, so listeners receive the channel after this recomputation.
        updateMultiplicity();
        // For a channel named "VC1" this fires "virtualChannel_member_addedVC1", the exact name a
        // VirtualChannelTableModel built for "VC1" listens to.
        parent.firePropertyChange("virtualChannel_member_added" + name, old, this);
    }

    public void addDPPChannel(String board, int channel){
        // The third EventMember argument is false here and in removeDPPChannel alike, so both
        // build members from the same three values.
        addMember(new EventMember(board, channel, false));
    }

    @Override
    protected void removeMember(EventMember member) {
        // Same order as addMember: copy first, change, recompute, then fire under
        // "virtualChannel_member_removed" plus the name.
        VirtualChannel old = new VirtualChannel(this);
        super.removeMember(member);
        updateMultiplicity();
        parent.firePropertyChange("virtualChannel_member_removed" + name, old, this);
    }

    public void removeDPPChannel(String board, int channel){
        removeMember(new EventMember(board, channel, false));
    }


    /**
     * @return the binE
     */
    public final int getBinE() {
        return binE;
    }

    /**
     * @param binE the binE to set
     */
    public void setBinE(int binE) {
        // Every setter follows this pattern; for a channel "VC1", setBinE(1024) fires
        // "virtualChannel_EbinVC1" with the old and new bin, which
        // VirtualChannelAcquisitionEditableProperties.contains matches by its
        // "virtualChannel_Ebin" prefix.
        int old = this.binE;
        this.binE = binE;
        parent.firePropertyChange("virtualChannel_Ebin" + name, old, binE);
    }

    /**
     * @return the binPSD
     */
    public final int getBinPSD() {
        return binPSD;
    }

    /**
     * @param binPSD the binPSD to set
     */
    public void setBinPSD(int binPSD) {
        int old = this.binPSD;
        this.binPSD = binPSD;
        parent.firePropertyChange("virtualChannel_PSDbin" + name, old, binPSD);
    }

    /**
     * @return the binT
     */
    public final int getBinT() {
        return binT;
    }

    /**
     * @param binT the binT to set
     */
    public void setBinT(int binT) {
        int old = this.binT;
        this.binT = binT;
        parent.firePropertyChange("virtualChannel_Tbin" + name, old, binT);
    }

    /**
     * @return the binTOF
     */
    public final int getBinTOF() {
        return binTOF;
    }

    /**
     * @param binTOF the binTOF to set
     */
    public void setBinTOF(int binTOF) {
        int old = this.binTOF;
        this.binTOF = binTOF;
        parent.firePropertyChange("virtualChannel_TOFbin" + name, old, binTOF);
    }

    /**
     * @return the binE2D
     */
    public final int getBinE2D() {
        return binE2D;
    }

    /**
     * @param binE2D the binE2D to set
     */
    public void setBinE2D(int binE2D) {
        int old = this.binE2D;
        this.binE2D = binE2D;
        // Unlike the 1D bin setters, this event name carries no channel name, so a listener on it
        // hears the change from every channel; the same holds for the PSD and TOF 2D setters.
        parent.firePropertyChange("virtualChannel_E2dbin", old, binE2D);
    }

    /**
     * @return the binPSD2D
     */
    public final int getBinPSD2D() {
        return binPSD2D;
    }

    /**
     * @param binPSD2D the binPSD2D to set
     */
    public void setBinPSD2D(int binPSD2D) {
        int old = this.binPSD2D;
        this.binPSD2D = binPSD2D;
        parent.firePropertyChange("virtualChannel_PSD2dbin", old, binPSD2D);
    }

    /**
     * @return the binTOF2D
     */
    public final int getBinTOF2D() {
        return binTOF2D;
    }

    /**
     * @param binTOF2D the binTOF2D to set
     */
    public void setBinTOF2D(int binTOF2D) {
        int old = this.binTOF2D;
        this.binTOF2D = binTOF2D;
        parent.firePropertyChange("virtualChannel_TOF2dbin", old, binTOF2D);
    }

    /**
     * @return the tMin
     */
    public final double getTMin() {
        return tMin;
    }

    /**
     * @param tMin the tMin to set
     */
    public void setTMin(double tMin) {
        double old = this.tMin;
        this.tMin = tMin;
        parent.firePropertyChange("virtualChannel_Tmin" + name, old, tMin);
    }

    /**
     * @return the tMax
     */
    public final double getTMax() {
        return tMax;
    }

    /**
     * @param tMax the tMax to set
     */
    public void setTMax(double tMax) {
        double old = this.tMax;
        this.tMax = tMax;
        parent.firePropertyChange("virtualChannel_Tmax" + name, old, tMax);
    }

    /**
     * @return the tofMin
     */
    public final double getTOFMin() {
        return tofMin;
    }

    /**
     * @param tofMin the tofMin to set
     */
    public void setTOFMin(double tofMin) {
        double old = this.tofMin;
        this.tofMin = tofMin;
        parent.firePropertyChange("virtualChannel_TOFmin" + name, old, tofMin);
    }

    /**
     * @return the tofMax
     */
    public final double getTOFMax() {
        return tofMax;
    }

    /**
     * @param tofMax the tofMax to set
     */
    public void setTOFMax(double tofMax) {
        double old = this.tofMax;
        this.tofMax = tofMax;
        parent.firePropertyChange("virtualChannel_TOFmax" + name, old, tofMax);
    }
    
    /**
     * @return the coarseGain
     */
    public final double getCoarseGain() {
        return coarseGain;
    }

    /**
     * @param coarseGain the coarseGain to set
     */
    public void setCoarseGain(double coarseGain) {
        double old = this.coarseGain;
        this.coarseGain = coarseGain;
        parent.firePropertyChange("virtualChannel_coarseGain" + name, old, coarseGain);
    }

    /**
     * @return the calibrationC0
     */
    public final double getCalibrationC0() {
        return calibrationC0;
    }

    /**
     * @param calibrationC0 the calibrationC0 to set
     */
    public void setCalibrationC0(double calibrationC0) {
        double old = this.calibrationC0;
        this.calibrationC0 = calibrationC0;
        parent.firePropertyChange("virtualChannel_calibrationC0" + name, old, calibrationC0);
    }

    /**
     * @return the calibrationC1
     */
    public final double getCalibrationC1() {
        return calibrationC1;
    }

    /**
     * @param calibrationC1 the calibrationC1 to set
     */
    public void setCalibrationC1(double calibrationC1) {
        double old = this.calibrationC1;
        this.calibrationC1 = calibrationC1;
        parent.firePropertyChange("virtualChannel_calibrationC1" + name, old, calibrationC1);
    }

    /**
     * @return the calibrationC2
     */
    public final double getCalibrationC2() {
        return calibrationC2;
    }

    /**
     * @param calibrationC2 the calibrationC2 to set
     */
    public void setCalibrationC2(double calibrationC2) {
        double old = this.calibrationC2;
        this.calibrationC2 = calibrationC2;
        parent.firePropertyChange("virtualChannel_calibrationC2" + name, old, calibrationC2);
    }

    /**
     * @return the calibrationUnit
     */
    public final String getCalibrationUnit() {
        return calibrationUnit;
    }

    /**
     * @param calibrationUnit the calibrationUnit to set
     */
    public void setCalibrationUnit(String calibrationUnit) {
        String old = this.calibrationUnit;
        this.calibrationUnit = calibrationUnit;
        parent.firePropertyChange("virtualChannel_calibrationUnit" + name, old, calibrationUnit);
    }

    @Override
    public void setTimeWindow(double timeWindow) {
        // The old value has to be read before super.setTimeWindow overwrites the field; the event
        // then carries the argument as the new value.
        double old = this.timeWindow;
        super.setTimeWindow(timeWindow);
        parent.firePropertyChange("virtualChannel_timeWindow"+name, old, timeWindow);
    }

    @Override
    public void setMultiplicity(int val){
        // Old value comes from the base curMult field; the event reports the argument val as the
        // new value, not the field as left by super.setMultiplicity.
        int old=this.curMult;
        super.setMultiplicity(val);
        parent.firePropertyChange("virtualChannel_multiplicity" + name, old, val);
    }

    /**
     * @param name the name to set
     */
    public void Rename(String name) {
        // Fires "virtualChannel_name" with no channel suffix; the old and new names travel as the
        // event values.
        String old = this.name;
        super.setName(name);
        parent.firePropertyChange("virtualChannel_name", old, name);
    }

    @Override
    public int hashCode() {
        // Starts from the base group hash and folds in each field with multiplier 11; each double
        // is reduced to an int by XOR of its high and low 32 bits, so 1.0 (bits
        // 0x3FF0000000000000) contributes 0x3FF00000.
        int hash = super.hashCode();
        hash = 11 * hash + this.binE;
        hash = 11 * hash + this.binPSD;
        hash = 11 * hash + this.binT;
        hash = 11 * hash + this.binTOF;
        hash = 11 * hash + this.binE2D;
        hash = 11 * hash + this.binPSD2D;
        hash = 11 * hash + this.binTOF2D;
        hash = 11 * hash + (int) (Double.doubleToLongBits(this.tMin) ^ (Double.doubleToLongBits(this.tMin) >>> 32));
        hash = 11 * hash + (int) (Double.doubleToLongBits(this.tMax) ^ (Double.doubleToLongBits(this.tMax) >>> 32));
        hash = 11 * hash + (int) (Double.doubleToLongBits(this.tofMin) ^ (Double.doubleToLongBits(this.tofMin) >>> 32));
        hash = 11 * hash + (int) (Double.doubleToLongBits(this.tofMax) ^ (Double.doubleToLongBits(this.tofMax) >>> 32));
        hash = 11 * hash + (int) (Double.doubleToLongBits(this.coarseGain) ^ (Double.doubleToLongBits(this.coarseGain) >>> 32));
        hash = 11 * hash + (int) (Double.doubleToLongBits(this.calibrationC0) ^ (Double.doubleToLongBits(this.calibrationC0) >>> 32));
        hash = 11 * hash + (int) (Double.doubleToLongBits(this.calibrationC1) ^ (Double.doubleToLongBits(this.calibrationC1) >>> 32));
        hash = 11 * hash + (int) (Double.doubleToLongBits(this.calibrationC2) ^ (Double.doubleToLongBits(this.calibrationC2) >>> 32));
        hash = 11 * hash + Objects.hashCode(this.calibrationUnit);
        return hash;
    }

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
        final VirtualChannel other = (VirtualChannel) obj;
        if (this.binE != other.binE) {
            return false;
        }
        if (this.binPSD != other.binPSD) {
            return false;
        }
        if (this.binT != other.binT) {
            return false;
        }
        if (this.binTOF != other.binTOF) {
            return false;
        }
        if (this.binE2D != other.binE2D) {
            return false;
        }
        if (this.binPSD2D != other.binPSD2D) {
            return false;
        }
        if (this.binTOF2D != other.binTOF2D) {
            return false;
        }
        if (Double.doubleToLongBits(this.tMin) != Double.doubleToLongBits(other.tMin)) {
            return false;
        }
        if (Double.doubleToLongBits(this.tMax) != Double.doubleToLongBits(other.tMax)) {
            return false;
        }
        if (Double.doubleToLongBits(this.tofMin) != Double.doubleToLongBits(other.tofMin)) {
            return false;
        }
        if (Double.doubleToLongBits(this.tofMax) != Double.doubleToLongBits(other.tofMax)) {
            return false;
        }
        if (Double.doubleToLongBits(this.coarseGain) != Double.doubleToLongBits(other.coarseGain)) {
            return false;
        }
        if (Double.doubleToLongBits(this.calibrationC0) != Double.doubleToLongBits(other.calibrationC0)) {
            return false;
        }
        if (Double.doubleToLongBits(this.calibrationC1) != Double.doubleToLongBits(other.calibrationC1)) {
            return false;
        }
        if (Double.doubleToLongBits(this.calibrationC2) != Double.doubleToLongBits(other.calibrationC2)) {
            return false;
        }
        if (!Objects.equals(this.calibrationUnit, other.calibrationUnit)) {
            return false;
        }
        return super.equals(obj);
    }
}
