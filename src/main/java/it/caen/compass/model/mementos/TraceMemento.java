/*
 * Describes one acquisition trace: the selected probe code, an analogue flag, the trace's own code
 * and the set of probe codes it may choose from. JAXB binds the fields directly under a trace root
 * element. There is no validation anywhere, so nothing ties probeCode to availableProbeCodes.
 * equals and hashCode include all four fields, and the set is compared by content.
 */
package it.caen.compass.model.mementos;

import java.util.Objects;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A JAX-B wrapper for a single acquisition trace.
 */
@XmlRootElement(name = "trace")
@XmlAccessorType(XmlAccessType.FIELD)
public class TraceMemento
{
    // The probe shown by this trace.
    private long probeCode;
    // Whether the trace is an analogue one.
    private boolean analogue;
    // The code identifying the trace.
    private int traceCode;
    // The probe codes selectable for this trace.
    private Set<Long> availableProbeCodes;
    
    /**
     * Sets no defaults, so a new memento has probeCode 0, analogue false, traceCode 0 and a null
     * availableProbeCodes until a setter or JAXB fills them.
     */
    public TraceMemento()
    {
    }

    public Set<Long> getAvailableProbeCodes()
    {
        // Returns the stored set itself, not a copy, so changes the caller makes to it alter this
        // memento and its hash code.
        return availableProbeCodes;
    }

    public void setAvailableProbeCodes(Set<Long> availableProbeCodes)
    {
        // Keeps the caller's set reference as is, so later changes to that set show up here.
        this.availableProbeCodes = availableProbeCodes;
    }

    public long getProbeCode()
    {
        return probeCode;
    }

    public void setProbeCode(long probeCode)
    {
        this.probeCode = probeCode;
    }

    public boolean isAnalogue()
    {
        return analogue;
    }

    public void setAnalogue(boolean analogue)
    {
        this.analogue = analogue;
    }

    public int getTraceCode()
    {
        return traceCode;
    }

    public void setTraceCode(int traceCode)
    {
        this.traceCode = traceCode;
    }

    @Override
    public int hashCode()
    {
        int hash = 5;
        // Folds the 64-bit probe code into 32 bits by XORing its upper half onto its lower half.
        // For example, 0x1_00000001 gives 1 XOR 1 = 0.
        hash = 97 * hash + (int)(this.probeCode ^ (this.probeCode >>> 32));
        hash = 97 * hash + (this.analogue ? 1 : 0);
        hash = 97 * hash + this.traceCode;
        // A null set contributes 0. Otherwise this is the Set contract's hash, the sum of the
        // element hashes, so it is independent of iteration order.
        hash = 97 * hash + Objects.hashCode(this.availableProbeCodes);
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TraceMemento other = (TraceMemento) obj;
        if (this.probeCode != other.probeCode) {
            return false;
        }
        if (this.analogue != other.analogue) {
            return false;
        }
        if (this.traceCode != other.traceCode) {
            return false;
        }
        // Uses Set equality, which compares elements regardless of implementation or order. Two
        // null sets are equal, and null versus an empty set is unequal.
        if (!Objects.equals(this.availableProbeCodes, other.availableProbeCodes)) {
            return false;
        }
        return true;
    }
}
