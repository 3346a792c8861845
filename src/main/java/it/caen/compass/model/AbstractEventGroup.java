package it.caen.compass.model;

import it.caen.compass.CompassApp;
import it.caen.compass.model.eventbuilding.EventMember;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

public abstract class AbstractEventGroup implements Iterable<EventMember> {

    /**
     * The name of the virtual board.
     */
    public static final String VIRTUAL_BOARD_NAME = "virtual";

    /**
     * The members of the group.
     */
    protected final List<EventMember> group;

    protected final AbstractModel parent;

    /**
     * The name of the group.
     */
    protected String name;

    /**
     * The previous name
     */
    protected String old_name;

    /**
     * The index of the event group inside the list at global level
     */
    protected int globalIndex;

    /**
     * Current multiplicity
     */
    protected int curMult;

    /**
     * Max multiplicity
     */
    protected int maxMult;

    /**
     * The values of the multiplicity
     */
    protected int[] valuesMult;

    /**
     * The time window of the group.
     */
    protected double timeWindow;

    /**
     * This flag represent the status of the {@link AbstractEventGroup}
     */
    protected boolean isEnable;

    /**
     * This flag means if the
     * {@link AbstractEventGroup} is selected (if used, not necessary to be
     * enabled)
     */
    protected boolean isSelected;

    protected AbstractEventGroup(AbstractModel parent, String name) {
        this.group = new ArrayList<>();
        this.parent = parent;
        this.name = name;
        this.old_name = "";
        this.globalIndex = -1;
        this.curMult = 0;
        this.maxMult = 0;
        this.valuesMult = new int[0];
        this.timeWindow = 1000.0;
        this.isEnable = false;
    }

    /**
     * The copy constructor. This constructor copy all the information related
     * to an existing event group.
     *
     * @param other The group to copy, cannot be {@code null}.
     */
    protected AbstractEventGroup(AbstractEventGroup other) {
        if (other == null) {
            throw new IllegalArgumentException("Other cannot be null");
        }
        this.group = new ArrayList<>(other.group);
        this.parent = other.parent;
        this.name = other.name;
        this.old_name = other.old_name;
        this.globalIndex = other.globalIndex;
        this.curMult = other.curMult;
        this.maxMult = other.maxMult;
        this.valuesMult = other.valuesMult.clone();
        this.timeWindow = other.timeWindow;
        this.isEnable = other.isEnable;
    }

    /**
     * Add a new member to the group.
     *
     * @param member The member to add, ignored if {@code null} or already
     * present.
     */
    protected void addMember(EventMember member) {
        if (member == null) {
            return;
        }
        for (EventMember m : group) {
            if (m.equals(member)) {
                return;
            }
        }
        if (group.isEmpty()) {
            AcquisitionModel model = CompassApp.getInstance()
                    .getModel().getConfiguration()
                    .getAcquisitionModel();
            model.setSavingOptionList(
                    SavingOptionList.SINGLEFILE);
            model.setListTimeSorting(true);
        }
        group.add(member);
    }

    /**
     * Remove the connected member from the group.
     */
    protected void removeMember(EventMember member) {
        group.remove(member);
        if (group.isEmpty()) {
            AcquisitionModel model = CompassApp.getInstance()
                    .getModel().getConfiguration()
                    .getAcquisitionModel();
            model.setListTimeSorting(model.isListTimeSorted());
        }
    }

    /**
     * Obtains the single group member ONLY if the index is in the correct
     * range.
     *
     * @param index The index of the group member, if index is outside of the
     * correct range the method returns {@code null}.
     * @return The single group member if index is correct.
     */
    public final EventMember getMember(int index) {
        if (index < 0 || index >= group.size()) {
            return null;
        }
        return group.get(index);
    }

    /**
     * The size of the group, it shows how many members has the group. Can be 0.
     */
    public final int getSize() {
        return group.size();
    }

    /**
     * Return the group name.
     */
    public final String getName() {
        return name;
    }

    /**
     * Set the group name. The previous name is saved by this method and can be
     * obtained invoking {@link #getOldName()}.
     *
     * @param name The new name.
     */
    public void setName(String name) {
        this.old_name = this.name;
        this.name = name;
    }

    /**
     * Return the previous group name.
     */
    public final String getOldName() {
        return old_name;
    }

    /**
     * Set the old group name.
     */
    public void setOldName(String old_name) {
        this.old_name = old_name;
    }

    public final int getGlobalIndex() {
        return globalIndex;
    }

    public void setGlobalIndex(int globalIndex) {
        this.globalIndex = globalIndex;
    }

    /**
     * Get the multiplicity
     *
     * @return The multiplicity
     */
    public final int getMultiplicity() {
        return curMult;
    }

    /**
     * Set the multiplicity
     *
     * @param val The multiplicity
     */
    public void setMultiplicity(int val) {
        /**
         * Set the value only if is different from the old one
         */
        if (curMult != val) {
            /**
             * Set the value only if the multiplicity is possible to apply
             */
            if (Arrays.stream(valuesMult).anyMatch(x -> x == val)) {
                this.curMult = val;
            }
        }
    }

    public final int getMaxMult() {
        return maxMult;
    }

    public final double getTimeWindow() {
        return timeWindow;
    }

    public void setTimeWindow(double timeWindow) {
        this.timeWindow = timeWindow;
    }

    public final boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Update the possible list of multiplicities for every
     * {@link AbstractEventGroup}
     */
    protected void updateMultiplicity() {
        maxMult = group.size();
        if (this.curMult >= this.maxMult) {
            this.curMult = maxMult;
        }
        if (this.curMult == 0) {
            if (maxMult == 1) {
                this.curMult = 1;
            }
        }
        this.valuesMult = new int[maxMult];
        Arrays.setAll(valuesMult, (int i) -> i + 1);
    }

    /**
     * Return the combo box model containing the list of the multiplicities
     * obtained by the field values.
     *
     * @return The multiplicity model
     */
    public ComboBoxModel getMultiplicityModel() {
        DefaultComboBoxModel<Integer> multModel = new DefaultComboBoxModel<>();
        for (int val : valuesMult) {
            multModel.addElement(val);
        }
        return multModel;
    }

    @Override
    public Iterator<EventMember> iterator() {
        return group.iterator();
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 41 * hash + Objects.hashCode(this.group);
        hash = 41 * hash + Objects.hashCode(this.name);
        hash = 41 * hash + this.curMult;
        hash = 41 * hash + this.maxMult;
        hash = 41 * hash + Arrays.hashCode(this.valuesMult);
        hash = 41 * hash + (int) (Double.doubleToLongBits(this.timeWindow) ^ (Double.doubleToLongBits(this.timeWindow) >>> 32));
        hash = 41 * hash + (this.isEnable ? 1 : 0);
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
        final AbstractEventGroup other = (AbstractEventGroup) obj;
        if (this.curMult != other.curMult) {
            return false;
        }
        if (this.maxMult != other.maxMult) {
            return false;
        }
        if (Double.doubleToLongBits(this.timeWindow) != Double.doubleToLongBits(other.timeWindow)) {
            return false;
        }
        if (this.isEnable != other.isEnable) {
            return false;
        }
        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        if (!Objects.equals(this.group, other.group)) {
            return false;
        }
        return Arrays.equals(this.valuesMult, other.valuesMult);
    }

    @Override
    public String toString() {
        return "AbstractEventGroup{" + "group=" + group + ", name=" + name + ", globalIndex=" + globalIndex + ", curMult=" + curMult + ", maxMult=" + maxMult + ", valuesMult=" + Arrays.toString(valuesMult) + ", timeWindow=" + timeWindow + ", isEnable=" + isEnable + '}';
    }

    /**
     * Transform a generic array into a ComboBoxModel object.
     *
     * @param <T> The type of the elements
     * @param array The elements to put in the model
     * @return ComboBoxModel
     */
    public static <T> ComboBoxModel getComboBoxModel(T[] array) {
        DefaultComboBoxModel<T> model = new DefaultComboBoxModel<>(); 
        for (T val : array) {
            model.addElement(val);
        }
        return model;
    }

}
