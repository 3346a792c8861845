/*
 * Holds the JAXB-serialisable settings of one virtual channel: histogram bin counts, time and TOF
 * ranges, coarse gain, three calibration coefficients with a unit, multiplicity, enable flag and
 * time window, plus an ordered list of event members written as "entry" elements. The no-argument
 * constructor seeds every setting from the first entries of the VirtualChannelModel value tables
 * or from fixed numbers. Members are appended through addMember and read back by index, by
 * equality or by iteration. Two comparisons exist: equals and hashCode cover every setting
 * including name, while equalsExceptName matches this channel's old name against the other's
 * current name.
 */
package it.caen.compass.model.mementos;

import it.caen.compass.model.VirtualChannelModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({VirtualChannelMemento.class})
public class VirtualChannelBaseMemento implements Iterable<EventMemberMemento> {

	private int binE;
	private int binPSD;
	private int binT;
	private int binTOF;
	
	private int binE2D;
	private int binPSD2D;
	private int binTOF2D;
	
	private double tMin;
	private double tMax;
	private double tofMin;
	private double tofMax;
	private double coarseGain;
	private double calibrationC0;
	private double calibrationC1;
	private double calibrationC2;
	private String calibrationUnit;
	
	private int curMult;
	private boolean isEnable;
	private double timeWindow;

	// Members in order of addition; equals, equalsExceptName and hashCode all compare this list in
	// that order.
	@XmlElement(name = "entry")
	private final List<EventMemberMemento> virtual = new ArrayList<>();

	private String name;
        
        // Read only by equalsExceptName and left out of both equals and hashCode.
        private String old_name;
        
        private int globalIndex;
	
	// JAXB unmarshalling goes through this no-argument constructor, so these values remain for any
	// field the XML does not contain.
	public VirtualChannelBaseMemento()
	{
		this.name = "";
                this.old_name = "";
                this.globalIndex = -1;
		
		this.curMult = 0;
		this.isEnable = true;
		this.timeWindow = 0.0;
		
		// The single histograms take the first entry of each table, and binTOF draws on the time
		// table rather than a table of its own.
		this.binE = VirtualChannelModel.ENERGYBINVALUES[0];
		this.binPSD = VirtualChannelModel.PSDBINVALUES[0];
		this.binT = VirtualChannelModel.TIMEBINVALUES[0];
		this.binTOF = VirtualChannelModel.TIMEBINVALUES[0];
		
		// The 2D bins take index 1, so SCATTERBINVALUES needs at least two entries or construction
		// throws ArrayIndexOutOfBoundsException.
		this.binE2D = VirtualChannelModel.SCATTERBINVALUES[1];
		this.binPSD2D = VirtualChannelModel.SCATTERBINVALUES[1];
        this.binTOF2D = VirtualChannelModel.SCATTERBINVALUES[1];
		
		this.tMin = 0.0;
		this.tMax = 10000.0;
		this.tofMin = -1000.0;
		this.tofMax = 1000.0;
		
		this.coarseGain = 1.0;
		
		this.calibrationC0 = 0.0;
		this.calibrationC1 = 1.0;
		this.calibrationC2 = 0.0;
		this.calibrationUnit = VirtualChannelModel.ENERGYUNITVALUES[0];
	}

	// Appends a default-constructed member; neither overload checks for duplicates, so the same
	// board and channel can be added twice.
	public void addMember()
	{
            virtual.add(new EventMemberMemento());
	}
	
	public void addMember(String board, int channel, boolean isVirtual)
	{
            virtual.add(new EventMemberMemento(board, channel, isVirtual));
	}
	
	// Returns null instead of throwing when out of range: with three members, indexes 0 to 2 give
	// entries, while 3 or -1 give null.
	public final EventMemberMemento getMember(int index)
	{
            if(index >= 0 && index < virtual.size())
                return virtual.get(index);
            
            return null;
	}
	
	// Returns the stored instance that equals the argument under EventMemberMemento.equals, taking
	// the first in list order, or null if none matches; Objects.equals lets a null argument match
	// a null element.
	public final EventMemberMemento getMember(EventMemberMemento memento)
	{
            return virtual.stream().filter(element -> Objects.equals(element, memento)).findFirst().orElse(null);
	}
	
	public final int getSize()
	{
            return virtual.size();
	}
	
	public int getBinE() {
		return binE;
	}
	public void setBinE(int binE) {
		this.binE = binE;
	}
	public int getBinPSD() {
		return binPSD;
	}
	public void setBinPSD(int binPSD) {
		this.binPSD = binPSD;
	}
	public int getBinT() {
		return binT;
	}
	public void setBinT(int binT) {
		this.binT = binT;
	}
	public int getBinTOF() {
		return binTOF;
	}
	public void setBinTOF(int binTOF) {
		this.binTOF = binTOF;
	}
	public int getBinE2D() {
		return binE2D;
	}
	public void setBinE2D(int binE2D) {
		this.binE2D = binE2D;
	}
	public int getBinPSD2D() {
		return binPSD2D;
	}
	public void setBinPSD2D(int binPSD2D) {
		this.binPSD2D = binPSD2D;
	}
	public int getBinTOF2D() {
		return binTOF2D;
	}
	public void setBinTOF2D(int binTOF2D) {
		this.binTOF2D = binTOF2D;
	}
	public double getTMin() {
		return tMin;
	}
	public void setTMin(double tMin) {
		this.tMin = tMin;
	}
	public double getTMax() {
		return tMax;
	}
	public void setTMax(double tMax) {
		this.tMax = tMax;
	}
	public double getTOFMin() {
		return tofMin;
	}
	public void setTOFMin(double tofMin) {
		this.tofMin = tofMin;
	}
	public double getTOFMax() {
		return tofMax;
	}
	public void setTOFMax(double tofMax) {
		this.tofMax = tofMax;
	}
	public double getCoarseGain() {
		return coarseGain;
	}
	public void setCoarseGain(double coarseGain) {
		this.coarseGain = coarseGain;
	}
	public double getCalibrationC0() {
		return calibrationC0;
	}
	public void setCalibrationC0(double calibrationC0) {
		this.calibrationC0 = calibrationC0;
	}
	public double getCalibrationC1() {
		return calibrationC1;
	}
	public void setCalibrationC1(double calibrationC1) {
		this.calibrationC1 = calibrationC1;
	}
	public double getCalibrationC2() {
		return calibrationC2;
	}
	public void setCalibrationC2(double calibrationC2) {
		this.calibrationC2 = calibrationC2;
	}
	
	public String getCalibrationUnit() {
		return calibrationUnit;
	}
	public void setCalibrationUnit(String calibrationUnit) {
		this.calibrationUnit = calibrationUnit;
	}

	public int getCurMult() {
		return curMult;
	}
	public void setCurMult(int curMult) {
		this.curMult = curMult;
	}
	public boolean isEnable() {
		return isEnable;
	}
	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}
	public double getTimeWindow() {
		return timeWindow;
	}
	public void setTimeWindow(double timeWindow) {
		this.timeWindow = timeWindow;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
            this.name = name;
	}
	
        public String getOldName()
	{
		return old_name;
	}
	
        public void setOldName(String old_name)
	{
            this.old_name = old_name;
	}

        public int getGlobalIndex() {
                return globalIndex;
        }

        public void setGlobalIndex(int globalIndex) {
                this.globalIndex = globalIndex;
        }
	
	// Hands out the live list's iterator, so remove() through it changes this memento's members.
	@Override
	public Iterator<EventMemberMemento> iterator() {
		return virtual.iterator();
	}

        // Runs the same checks as equals but swaps the name test for old_name against the other's
        // name, so argument order matters. If a has old name "V1" and name "V2", and b has name
        // "V1" with all other settings and members equal, a.equalsExceptName(b) is true while
        // b.equalsExceptName(a) compares b's old name with "V2".
        public boolean equalsExceptName(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final VirtualChannelBaseMemento other = (VirtualChannelBaseMemento) obj;
            if (binE != other.binE) {
                return false;
            }
            if (binPSD != other.binPSD) {
                return false;
            }
            if (binT != other.binT) {
                return false;
            }
            if (binTOF != other.binTOF) {
                return false;
            }
            if (binE2D != other.binE2D) {
                return false;
            }
            if (binPSD2D != other.binPSD2D) {
                return false;
            }
            if (binTOF2D != other.binTOF2D) {
                return false;
            }
            // Doubles are compared by bit pattern, as Double.equals does, so NaN matches NaN and
            // 0.0 does not match -0.0.
            if (Double.doubleToLongBits(tMin) != Double.doubleToLongBits(other.tMin)) {
                return false;
            }
            if (Double.doubleToLongBits(tMax) != Double.doubleToLongBits(other.tMax)) {
                return false;
            }
            if (Double.doubleToLongBits(tofMin) != Double.doubleToLongBits(other.tofMin)) {
                return false;
            }
            if (Double.doubleToLongBits(tofMax) != Double.doubleToLongBits(other.tofMax)) {
                return false;
            }
            if (Double.doubleToLongBits(coarseGain) != Double.doubleToLongBits(other.coarseGain)) {
                return false;
            }
            if (Double.doubleToLongBits(calibrationC0) != Double.doubleToLongBits(other.calibrationC0)) {
                return false;
            }
            if (Double.doubleToLongBits(calibrationC1) != Double.doubleToLongBits(other.calibrationC1)) {
                return false;
            }
            if (Double.doubleToLongBits(calibrationC2) != Double.doubleToLongBits(other.calibrationC2)) {
                return false;
            }
            if (curMult != other.curMult) {
                return false;
            }
            if (isEnable != other.isEnable) {
                return false;
            }
            if (Double.doubleToLongBits(timeWindow) != Double.doubleToLongBits(other.timeWindow)) {
                return false;
            }
            // globalIndex has to match too, so the same settings at a different index are unequal.
            if (globalIndex != other.globalIndex) {
                return false;
            }
            // this channel's old name is matched against the other's current name
            if (!Objects.equals(this.old_name, other.name)) {
                return false;
            }
            if (!Objects.equals(this.calibrationUnit, other.calibrationUnit)) {
                return false;
            }
            // List.equals compares the members pairwise in order, so the same members in another
            // order are unequal.
            return Objects.equals(this.virtual, other.virtual);
            
        }
        
        
	// Hashes the same fields equals compares, name included and old_name excluded, which keeps it
	// consistent with equals but not with equalsExceptName. Each double is folded from 64 to 32
	// bits by XORing its high and low halves, as Double.hashCode does, and the repeated multiply
	// by 17 wraps on overflow without harm.
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 17 * hash + binE;
		hash = 17 * hash + binPSD;
		hash = 17 * hash + binT;
		hash = 17 * hash + binTOF;
		hash = 17 * hash + binE2D;
		hash = 17 * hash + binPSD2D;
		hash = 17 * hash + binTOF2D;
		hash = 17 * hash + (int) (Double.doubleToLongBits(this.tMin) ^ (Double.doubleToLongBits(this.tMin) >>> 32));
		hash = 17 * hash + (int) (Double.doubleToLongBits(this.tMax) ^ (Double.doubleToLongBits(this.tMax) >>> 32));
		hash = 17 * hash + (int) (Double.doubleToLongBits(this.tofMin) ^ (Double.doubleToLongBits(this.tofMin) >>> 32));
		hash = 17 * hash + (int) (Double.doubleToLongBits(this.tofMax) ^ (Double.doubleToLongBits(this.tofMax) >>> 32));
		hash = 17 * hash + (int) (Double.doubleToLongBits(this.coarseGain) ^ (Double.doubleToLongBits(this.coarseGain) >>> 32));
		hash = 17 * hash + (int) (Double.doubleToLongBits(this.calibrationC0) ^ (Double.doubleToLongBits(this.calibrationC0) >>> 32));
		hash = 17 * hash + (int) (Double.doubleToLongBits(this.calibrationC1) ^ (Double.doubleToLongBits(this.calibrationC1) >>> 32));
		hash = 17 * hash + (int) (Double.doubleToLongBits(this.calibrationC2) ^ (Double.doubleToLongBits(this.calibrationC2) >>> 32));
		hash = 17 * hash + Objects.hashCode(this.calibrationUnit);
		hash = 17 * hash + this.curMult;
		hash = 17 * hash + (this.isEnable ? 1 : 0);
		hash = 17 * hash + (int) (Double.doubleToLongBits(this.timeWindow) ^ (Double.doubleToLongBits(this.timeWindow) >>> 32));
		hash = 17 * hash + Objects.hashCode(this.virtual);
		hash = 17 * hash + Objects.hashCode(this.name);
		hash = 17 * hash + this.globalIndex;
		return hash;
	}

	// Requires the exact same runtime class, so a subclass instance never equals a base instance
	// even with identical fields.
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
		final VirtualChannelBaseMemento other = (VirtualChannelBaseMemento) obj;
		if (binE != other.binE) {
			return false;
		}
		if (binPSD != other.binPSD) {
			return false;
		}
		if (binT != other.binT) {
			return false;
		}
		if (binTOF != other.binTOF) {
			return false;
		}
		if (binE2D != other.binE2D) {
			return false;
		}
		if (binPSD2D != other.binPSD2D) {
			return false;
		}
		if (binTOF2D != other.binTOF2D) {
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
		if (curMult != other.curMult) {
			return false;
		}
		if (isEnable != other.isEnable) {
			return false;
		}
		// timeWindow uses the same bit-pattern rule as the other doubles.
		if (Double.doubleToLongBits(this.timeWindow) != Double.doubleToLongBits(other.timeWindow)) {
			return false;
		}
                if (globalIndex != other.globalIndex) {
			return false;
		}
		if (!Objects.equals(this.calibrationUnit, other.calibrationUnit)) {
			return false;
		}
		// Unlike equalsExceptName, the current names must match and old_name is ignored.
		if (!Objects.equals(this.name, other.name)) {
			return false;
		}
		return Objects.equals(this.virtual, other.virtual);
	}

}
