/*
 * Presents a list of FitFunctionParameter objects as a seven-column JTable model, one row per
 * parameter. Reads and writes go straight through the parameter objects instead of
 * DefaultTableModel's own row storage. Column order, type and header key all come from the Column
 * enum, whose ordinal is the column index. Which cells are editable depends on each row's fixed
 * and bounded flags, so editing those flags refreshes the whole table.
 */
package it.caen.compass.view.fit;

import it.caen.compass.model.I18n;
import it.caen.compass.model.fit.FitFunctionParameter;

import java.util.Collections;
import java.util.List;

import javax.swing.table.DefaultTableModel;

public class FitParameterTableModel extends DefaultTableModel {

    /**
     * Declaration order fixes the column index; constants declared without a class are Double,
     * that is FROM, TO, STEP and VALUE.
     */
    private enum Column {
        NAME(String.class),
        FIXED(Boolean.class),
        BOUNDED(Boolean.class),
        FROM,
        TO,
        STEP,
        VALUE;

        final Class clazz;

        Column() {
            this(Double.class);
        }

        Column(Class clazz) {
            this.clazz = clazz;
        }

        /**
         * Throws ArrayIndexOutOfBoundsException for an index outside 0 to 6.
         */
        static Column byOrdinal(int ordinal) {
            return Column.values()[ordinal];
        }
    }

    /**
     * Starts empty; it may be set to null, which getRowCount treats as no rows.
     */
    private List<FitFunctionParameter> parameters = Collections.EMPTY_LIST;

    public List<FitFunctionParameter> getParameters() {
        return parameters;
    }

    /**
     * Stores the given list as is, with no copy made here, and tells listening tables to reload
     * every row.
     */
    public void setParameters(List<FitFunctionParameter> parameters) {
        this.parameters = parameters;
        fireTableDataChanged();
    }

    /**
     * Writes the edited cell into the parameter. FIXED and BOUNDED fire a structure change because
     * they alter which other cells in the row are editable, while the numeric columns refresh just
     * their own cell. NAME falls to default and is ignored.
     */
    @Override
    public void setValueAt(Object aValue, int row, int column) {
        FitFunctionParameter p = parameters.get(row);
        switch (Column.byOrdinal(column)) {
            case FIXED:
                p.setFixed((Boolean) aValue);
                fireTableStructureChanged();
                break;
            case BOUNDED:
                p.setBounded((Boolean) aValue);
                fireTableStructureChanged();
                break;
            case FROM:
                Double from = (Double) aValue;
                p.setFrom(from);
                fireTableCellUpdated(row, column);
                break;
            case TO: {
                Double to = (Double) aValue;
                p.setTo(to);
                fireTableCellUpdated(row, column);
                break;
            }
            case STEP: {
                Double step = (Double) aValue;
                p.setStep(step);
                fireTableCellUpdated(row, column);
                break;
            }
            case VALUE: {
                Double to = (Double) aValue;
                p.setValue(to);
                fireTableCellUpdated(row, column);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        FitFunctionParameter p = getParameters().get(row);
        switch (Column.byOrdinal(column)) {
            case NAME:
                return p.getName();
            case FIXED:
                return p.isFixed();
            case BOUNDED:
                return p.isBounded();
            case FROM:
                return p.getFrom();
            case TO:
                return p.getTo();
            case STEP:
                return p.getStep();
            case VALUE:
                return p.getValue();
            default:
                return null;
        }
    }

    /**
     * NAME is read-only, and FIXED and VALUE are always editable. BOUNDED and STEP are editable
     * only while the row is not fixed, and FROM and TO only when it is not fixed and is bounded.
     * For example, with fixed false and bounded false, FROM and TO are locked but STEP stays
     * editable.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        switch (Column.byOrdinal(column)) {
            case NAME:
                return false;
            case BOUNDED:
                FitFunctionParameter p = getParameters().get(row);
                return !p.isFixed();
            case FROM:
            case TO:
                p = getParameters().get(row);
                return !p.isFixed() && p.isBounded();
            case STEP:
                p = getParameters().get(row);
                return !p.isFixed();
            default:
                return true;
        }
    }

    /**
     * Header text is looked up under "fit.parameter.column." plus the enum name, for example
     * "fit.parameter.column.VALUE", falling back to the bare name.
     */
    @Override
    public String getColumnName(int column) {
        Column c = Column.byOrdinal(column);
        return I18n.getString("fit.parameter.column." + c.name(), c.name());
    }

    @Override
    public int getColumnCount() {
        return Column.values().length;
    }

    @Override
    public int getRowCount() {
        return parameters == null ? 0 : parameters.size();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return Column.byOrdinal(columnIndex).clazz;
    }

}
