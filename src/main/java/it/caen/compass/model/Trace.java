/*
 * Describes one trace: whether it is analogue or digital, a trace code, the selected probe code
 * and the set of probe codes that can be chosen. Each setter records the old value, stores the new
 * one and reports both through firePropertyChange under a PROP_ name. saveToMemento and
 * restoreToMemento move all four values to and from a TraceMemento. The restore goes through the
 * setters, so listeners see each change. The probe-code set is copied when it comes in and handed
 * out only as a read-only view.
 */
package it.caen.compass.model;

import it.caen.compass.model.mementos.TraceMemento;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class Trace extends AbstractModel {

    /**
     * This parameter id string is not referenced anywhere in this class.
     */
    public static final String PROBE_PARAMETER_ID = "SRV_PARAM_VTRACE_PROBE";

    public static final String PROP_PROBECODE = "probeCode";
    public static final String PROP_TRACECODE = "traceCode";
    public static final String PROP_AVAILABLEPROBECODES = "availableProbeCodes";
    public static final String PROP_ANALOGUE = "analogue";
    // model data members
    private long probeCode;
    private boolean analogue;
    private int traceCode;
    private Set<Long> availableProbeCodes;

    /**
     * The delegating constructors default traceCode and probeCode to 0. So new Trace() is a
     * digital trace with code 0, probe 0 and available set {0}.
     */
    public Trace() {
        this(false, 0, 0L);
    }

    public Trace(boolean analogue) {
        this(analogue, 0, 0L);
    }

    public Trace(boolean analogue, int traceCode) {
        this(analogue, traceCode, 0L);
    }

    public Trace(boolean analogue, int traceCode, long probeCode) {
        this.probeCode = probeCode;
        this.analogue = analogue;
        this.traceCode = traceCode;
        // The starting probe code is always put into the available set, so a new trace never
        // starts with an empty set.
        availableProbeCodes = new HashSet<>();
        availableProbeCodes.add(probeCode);
    }

    public boolean isAnalogue() {
        return analogue;
    }

    public void setAnalogue(boolean analogue) {
        final boolean oldAnalogue = this.analogue;
        this.analogue = analogue;
        firePropertyChange(PROP_ANALOGUE, oldAnalogue, analogue);
    }

    public long getProbeCode() {
        return probeCode;
    }

    public void setProbeCode(long probeCode) {
        final long old = getProbeCode();
        this.probeCode = probeCode;
        firePropertyChange(PROP_PROBECODE, Long.valueOf(old), Long.valueOf(probeCode));
    }

    public int getTraceCode() {
        return traceCode;
    }

    public void setTraceCode(int traceCode) {
        final int old = getTraceCode();
        this.traceCode = traceCode;
        firePropertyChange(PROP_TRACECODE, old, traceCode);
    }

    public Set<Long> getAvailableProbeCode() {
        // Returns a read-only view over the current set, not a copy. setAvailableProbeCodes
        // replaces the set object rather than changing it, so a view taken earlier keeps showing
        // the old contents.
        return availableProbeCodes == null ? null : Collections.unmodifiableSet(availableProbeCodes);
    }

    public void setAvailableProbeCodes(Set<Long> availableProbeCodes) {
        // old is a view of the set about to be replaced, so it keeps the previous contents for the
        // event.
        final Set<Long> old = getAvailableProbeCode();
        // The caller's set is copied so later edits to it do not reach this model, and null is
        // stored as null. The event, however, reports the caller's own set as the new value.
        this.availableProbeCodes = availableProbeCodes == null ? null : new HashSet<>(availableProbeCodes);
        firePropertyChange(PROP_AVAILABLEPROBECODES, old, availableProbeCodes);
    }

    public TraceMemento saveToMemento() {
        TraceMemento memento = new TraceMemento();
        memento.setAnalogue(isAnalogue());
        memento.setProbeCode(getProbeCode());
        memento.setTraceCode(getTraceCode());
        // The memento receives the read-only view that the getter returns.
        memento.setAvailableProbeCodes(getAvailableProbeCode());
        return memento;
    }

    public void restoreToMemento(TraceMemento memento) {
        setAnalogue(memento.isAnalogue());
        setProbeCode(memento.getProbeCode());
        setTraceCode(memento.getTraceCode());
        // setAvailableProbeCodes copies whatever set the memento holds, so the model does not
        // share that set.
        setAvailableProbeCodes(memento.getAvailableProbeCodes());
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Folds the 64-bit probe code into an int by XOR-ing its high and low halves, as
        // Long.hashCode does.
        hash = 97 * hash + (int) (this.probeCode ^ (this.probeCode >>> 32));
        hash = 97 * hash + (this.analogue ? 1 : 0);
        hash = 97 * hash + this.traceCode;
        hash = 97 * hash + Objects.hashCode(this.availableProbeCodes);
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
        final Trace other = (Trace) obj;
        if (this.probeCode != other.probeCode) {
            return false;
        }
        if (this.analogue != other.analogue) {
            return false;
        }
        if (this.traceCode != other.traceCode) {
            return false;
        }
        if (!Objects.equals(this.availableProbeCodes, other.availableProbeCodes)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Trace {");
        sb.append(analogue ? "analogue" : "digital");
        sb.append(", code=").append(traceCode);
        sb.append(", probe=").append(probeCode);
        sb.append(", availables=");
        // A null set and an empty set both print as "[]", and element order follows HashSet
        // iteration. For example, new Trace(true, 2, 5L) prints "Trace {analogue, code=2, probe=5,
        // availables=[5]}".
        if (availableProbeCodes != null) {
            sb.append(Arrays.toString(availableProbeCodes.toArray(new Long[availableProbeCodes.size()])));
        } else {
            sb.append("[]");
        }
        sb.append('}');
        return sb.toString();
    }
}
