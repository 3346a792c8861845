/*
 * Shows one category of board parameters as a Swing table whose cells are drawn and edited per
 * parameter. Column 0 holds the parameter name, column 1 the board-wide value, then one column per
 * group, then one per channel, following the index ranges the code checks. A
 * BoardParameterTableModel built from the category supplies the data and the board, and most
 * public methods pass straight through to it. Each cell gets a new renderer chosen by parameter
 * type, and an editor built on a copy of the descriptor whose value list is cut down to what the
 * board and the project's data source allow. When a group or channel cell has no value, the
 * renderers show the inherited value in a grayed colour.
 */
package it.caen.compass.view.configuration;

import it.caen.compass.CompassApp;
import it.caen.compass.controller.ParameterDescriptorController;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.DataSource;
import it.caen.compass.model.I18n;
import it.caen.compass.model.parameters.ParameterCategory;
import it.caen.compass.model.parameters.ParameterDescriptor;
import it.caen.compass.model.parameters.ParameterLevel;
import it.caen.compass.model.parameters.ParameterType;
import it.caen.compass.view.components.TableCellRendererAlignmentDecorator;
import it.caen.compass.view.components.TableCellRendererDecorator;
import it.caen.compass.view.utils.ColorUtils;
import it.caen.compass.view.utils.TableBuilder;
import it.caen.spectroscopy.BoardFamily;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.lang3.ArrayUtils;

public class BoardParameterTable extends JTable {

    /**
     * Field initializers run after the super constructor, so getModel() already returns the
     * BoardParameterTableModel passed to super and the cast holds.
     */
    private final BoardParameterTableModel model = (BoardParameterTableModel) getModel();

    public BoardParameterTable(ParameterCategory group) {
        super(new BoardParameterTableModel(group));
        init();
    }

    public boolean isEditable() {
        return model.isEditable();
    }

    public void setEditable(boolean editable) {
        model.setEditable(editable);
    }

    public Board getBoard() {
        return model.getBoard();
    }

    public void setBoard(Board board) {
        model.setBoard(board);
    }

    public void updateResources() {
        model.updateResources();
    }

    public ParameterCategory getCategory() {
        return model.getCategory();
    }

    /**
     * Returns null when the model has no parameter list, so renderers must cope with a missing
     * descriptor; otherwise the row is used directly as the array index.
     */
    private ParameterDescriptor getParameter(int row) {
        ParameterDescriptor[] parameters = model.getParameters();
        return parameters == null ? null : parameters[row];
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        ParameterDescriptor p = getParameter(row);
        // Column 0 is always drawn as text because it holds the name; only value columns use the
        // parameter's own type.
        ParameterType type = (p != null && column >= 1) ? p.getType() : ParameterType.TEXT;
        TableCellRendererAlignmentDecorator decorator;
        // Names are right-aligned next to the values and values are centred; a new decorator is
        // built on every call, so no renderer state is kept between cells.
        int align = column == 0 ? SwingConstants.RIGHT : SwingConstants.CENTER;
        switch (type) {
            case BOOLEAN -> decorator = new TableCellRendererAlignmentDecorator(align, new BooleanCellRenderer(getDefaultRenderer(String.class)));
            default -> decorator = new TableCellRendererAlignmentDecorator(align, new StringCellRenderer(getDefaultRenderer(String.class)));
        }
        return decorator;
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        // Works on a clone so that trimming the value list for this cell leaves the model's shared
        // descriptor intact for other cells and later calls.
        ParameterDescriptor p = getParameter(row).clone();

             // Remove the last coincidence modes if the board has older fw onboard
        if (p.getId().compareTo("SRV_PARAM_COINC_MODE")==0) {
            Board board = getBoard();
            // On XX781 or XX724 boards with AMC firmware minor below 64 the last value is dropped;
            // for example minor 63 gives one choice fewer, while minor 64 keeps the full list.
            if (((board.getFamily()==BoardFamily.XX781)||(board.getFamily()==BoardFamily.XX724)) && (board.getAmcFirmware().getMinor()<64)) {
                Object[] values = p.getValues();
                values = ArrayUtils.remove(values, values.length - 1);
                p.setValues(values);
            } else if ((board.getFamily()==BoardFamily.XX751) && (board.getAmcFirmware().getMinor()<34)) {
                // XX751 boards with AMC firmware minor below 34 lose the last two values, one
                // remove call at a time on the shortened array.
                Object[] values = p.getValues();
                values = ArrayUtils.remove(values, values.length - 1);
                values = ArrayUtils.remove(values, values.length - 1);
                p.setValues(values);
            }
        }

            // Remove wrong bin number for quick spectra
        DataSource projSrc = CompassApp.getInstance().getModel().getProjectDataSource();
        // The limit starts at Integer.MAX_VALUE, so in a column that matches no range below
        // nothing is removed.
        if ((p.getId().compareTo("SRV_PARAM_CH_SPECTRUM_NBINS")==0)&&((projSrc==DataSource.OFFLINE_LIST)||(projSrc==DataSource.OFFLINE_SPECTRA))) {
            int maxEbin = Integer.MAX_VALUE;
            if (column==1) {
                for (Channel c : getBoard().getChannelList()) {
                    int b = Integer.parseInt(p.getLocalizedValue(c.getMaxEbin()));
                    if (b<maxEbin) maxEbin = b;
                }
            } else if ((column>=2) && (column<2+getBoard().getGroupCount())) {
                // A group column takes the smallest channel maximum in that group; column 2 is
                // group 0. Column 1 takes the smallest over every channel of the board.
                for (Channel c : getBoard().getGroup(column-2).getChannelList()) {
                    int b = Integer.parseInt(p.getLocalizedValue(c.getMaxEbin()));
                    if (b<maxEbin) maxEbin = b;
                }
            } else if ((column>=2+getBoard().getGroupCount()) && (column<2+getBoard().getGroupCount()+getBoard().getChannelCount())) {
                // A channel column comes after all group columns; with 4 groups, column 7 is
                // channel 1.
                Channel c = getBoard().getChannel(column-2-getBoard().getGroupCount());
                maxEbin = Integer.parseInt(p.getLocalizedValue(c.getMaxEbin()));
            }
            // Limits and choices are both compared through their localized text parsed as an int,
            // so every localized value must be a plain integer or parseInt throws.
            Object[] values = p.getValues();

            // Stepping i back after a removal re-checks the element that slid into slot i; for
            // [1024, 2048, 4096] with a limit of 2048 only 4096 goes.
            for (int i = 0; i < values.length; ++i) {
                int b = Integer.parseInt(p.getLocalizedValue(values[i]));
                if (b>maxEbin) {
                    values = ArrayUtils.remove(values, i);
                    --i;
                }
            }
            p.setValues(values);
        }
            // Remove wrong bin number for imported energy
        if ((p.getId().compareTo("SW_PARAMETER_ENERGYIMPORTBINCOUNT")==0)) {
            // Unlike the other bin counts this one is trimmed whatever the data source is, and
            // only in the board column; other columns keep the full list.
            int maxImportedEbin = Integer.MAX_VALUE;
            if (column==1) {
                int b = getBoard().getMaxImportedEbin().intValue();
                if (b<maxImportedEbin) maxImportedEbin = b;
            }
            Object[] values = p.getValues();

            for (int i = 0; i < values.length; ++i) {
                // These value lists are read as Double and truncated to int before comparing with
                // the board maximum.
                int b = ((Double)values[i]).intValue();
                if (b>maxImportedEbin) {
                    values = ArrayUtils.remove(values, i);
                    --i;
                }
            }
            p.setValues(values);
        }
            // Remove wrong bin number for offline psd
        if ((p.getId().compareTo("SW_PARAMETER_PSDBINCOUNT")==0)&&((projSrc==DataSource.OFFLINE_SPECTRA)||(projSrc==DataSource.IMPORTED_SPECTRUM))) {
            // The same pattern repeats for each offline or imported histogram below: only the
            // board column gets a limit from the board, and larger choices are dropped.
            int maxPSDbin = Integer.MAX_VALUE;
            if (column==1) {
                int b = getBoard().getMaxPSDbin().intValue();
                if (b<maxPSDbin) maxPSDbin = b;
            }
            Object[] values = p.getValues();

            for (int i = 0; i < values.length; ++i) {
                int b = ((Double)values[i]).intValue();
                if (b>maxPSDbin) {
                    values = ArrayUtils.remove(values, i);
                    --i;
                }
            }
            p.setValues(values);
        }
            // Remove wrong bin number for offline distribution
        if ((p.getId().compareTo("SW_PARAMETER_DISTRIBUTION_BINCOUNT")==0)&&((projSrc==DataSource.OFFLINE_SPECTRA)||(projSrc==DataSource.IMPORTED_SPECTRUM))) {
            int maxTbin = Integer.MAX_VALUE;
            if (column==1) {
                int b = getBoard().getMaxTbin().intValue();
                if (b<maxTbin) maxTbin = b;
            }
            Object[] values = p.getValues();

            for (int i = 0; i < values.length; ++i) {
                int b = ((Double)values[i]).intValue();
                if (b>maxTbin) {
                    values = ArrayUtils.remove(values, i);
                    --i;
                }
            }
            p.setValues(values);
        }
            // Remove wrong bin number for offline TOF
        if ((p.getId().compareTo("SW_PARAMETER_DIFFERENCE_BINCOUNT")==0)&&((projSrc==DataSource.OFFLINE_SPECTRA)||(projSrc==DataSource.IMPORTED_SPECTRUM))) {
            int maxTOFbin = Integer.MAX_VALUE;
            if (column==1) {
                int b = getBoard().getMaxTOFbin().intValue();
                if (b<maxTOFbin) maxTOFbin = b;
            }
            Object[] values = p.getValues();

            for (int i = 0; i < values.length; ++i) {
                int b = ((Double)values[i]).intValue();
                if (b>maxTOFbin) {
                    values = ArrayUtils.remove(values, i);
                    --i;
                }
            }
            p.setValues(values);
        }

            // Remove wrong bin number for offline energy 2D
        if ((p.getId().compareTo("SW_PARAMETER_E2D_BINCOUNT")==0)&&((projSrc==DataSource.OFFLINE_SPECTRA)||(projSrc==DataSource.IMPORTED_SPECTRUM))) {
            int maxE2Dbin = Integer.MAX_VALUE;
            if (column==1) {
                int b = getBoard().getMaxE2Dbin().intValue();
                if (b<maxE2Dbin) maxE2Dbin = b;
            }
            Object[] values = p.getValues();

            for (int i = 0; i < values.length; ++i) {
                int b = ((Double)values[i]).intValue();
                if (b>maxE2Dbin) {
                    values = ArrayUtils.remove(values, i);
                    --i;
                }
            }
            p.setValues(values);
        }
            // Remove wrong bin number for offline psd 2D
        if ((p.getId().compareTo("SW_PARAMETER_PSD2D_BINCOUNT")==0)&&((projSrc==DataSource.OFFLINE_SPECTRA)||(projSrc==DataSource.IMPORTED_SPECTRUM))) {
            int maxPSD2Dbin = Integer.MAX_VALUE;
            if (column==1) {
                int b = getBoard().getMaxPSD2Dbin().intValue();
                if (b<maxPSD2Dbin) maxPSD2Dbin = b;
            }
            Object[] values = p.getValues();

            for (int i = 0; i < values.length; ++i) {
                int b = ((Double)values[i]).intValue();
                if (b>maxPSD2Dbin) {
                    values = ArrayUtils.remove(values, i);
                    --i;
                }
            }
            p.setValues(values);
        }
            // Remove wrong bin number for offline TOF 2D
        if ((p.getId().compareTo("SW_PARAMETER_TOF2D_BINCOUNT")==0)&&((projSrc==DataSource.OFFLINE_SPECTRA)||(projSrc==DataSource.IMPORTED_SPECTRUM))) {
            int maxTOF2Dbin = Integer.MAX_VALUE;
            if (column==1) {
                int b = getBoard().getMaxTOF2Dbin().intValue();
                if (b<maxTOF2Dbin) maxTOF2Dbin = b;
            }
            Object[] values = p.getValues();

            for (int i = 0; i < values.length; ++i) {
                int b = ((Double)values[i]).intValue();
                if (b>maxTOF2Dbin) {
                    values = ArrayUtils.remove(values, i);
                    --i;
                }
            }
            p.setValues(values);
        }

        // The editor receives the column together with the trimmed copy, so each cell edits
        // against its own reduced list.
        return new ParameterValueCellEditor<>(column, p);
    }

    /**
     * Sets the table's general defaults and then the defaults for String cells through the
     * project's builder.
     */
    private void init() {
        TableBuilder tbs = new TableBuilder(this);
        tbs.setDefaults()
                .setDefaults(String.class);
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column){
        // Columns widen to fit the widest content rendered so far plus the cell spacing, but never
        // shrink because the current preferred width is the lower bound.
        Component component = super.prepareRenderer(renderer, row, column);
        int rendererWidth = component.getPreferredSize().width;
        TableColumn tableColumn = getColumnModel().getColumn(column);
        tableColumn.setPreferredWidth(Math.max(rendererWidth + getIntercellSpacing().width, tableColumn.getPreferredWidth()));
        // The minimum is set to the width just chosen, so users cannot drag a column narrower than
        // its content.
        tableColumn.setMinWidth(Math.max(rendererWidth + getIntercellSpacing().width, tableColumn.getPreferredWidth()));
        return component;
    }

    /**
     * Draws boolean parameters as ballot-box symbols in a JLabel, filling empty group and channel
     * cells with the value they inherit.
     */
    private class BooleanCellRenderer extends TableCellRendererDecorator {

        public BooleanCellRenderer(TableCellRenderer delegate) {
            super(delegate);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {

            // Focus is passed to the delegate only for editable cells, so read-only cells show no
            // focus border.
            boolean editable = BoardParameterTable.this.isCellEditable(row, column);

            Component c = delegate.getTableCellRendererComponent(table, value, isSelected,
                    editable && hasFocus, row, column);

            JLabel label;
            // A delegate that is not a JLabel is replaced by a new opaque label that copies its
            // colours, so the symbol text can always be set.
            if (c instanceof JLabel) {
                label = (JLabel) c;
            } else {
                label = new JLabel();
                label.setOpaque(true);
                label.setForeground(c.getForeground());
                label.setBackground(c.getBackground());
            }
            label.setFont(c.getFont().deriveFont(16.0f));

            // Read-only value cells are shaded 15% lighter on a dark background and 15% darker
            // otherwise, to set them apart from editable ones.
            if (column > 0 && !editable) {
                Color bf = c.getBackground();
                if (bf != null && ColorUtils.isDark(bf)) {
                    label.setBackground(ColorUtils.getBrighter(bf, 0.15f));
                } else {
                    label.setBackground(ColorUtils.getDarker(bf, 0.15f));
                }
            }

            if (value == null) {
                // NdefCol counts the name and board columns that come before the first group
                // column.
                final int NdefCol = 2;
                ParameterDescriptor p = getParameter(row);
                switch (p.getLevel()) {
                case BOARD:
                    label.setText("");
                    return label;
                // A group-level parameter with no value in a group column shows the board value
                // grayed; outside the group columns the cell stays blank.
                case GROUP:
                    if (column >= NdefCol && column < NdefCol + getBoard().getGroupCount()) {
                        value = model.getValueAt(row, 1);
                        c.setForeground(ColorUtils.grayed(c.getForeground(), 0.5f));
                    } else {
                        label.setText("");
                        return label;
                    }
                    break;
                case CHANNEL:
                    if (column >= NdefCol && column < NdefCol + getBoard().getGroupCount()) {
                        value = model.getValueAt(row, 1);
                    } else if (getBoard().getGroupCount() > 0) {
                        // Channels are mapped to groups eight at a time: with 4 groups, column 14
                        // gives channel index 8, group 1, so column 3 is read, and the board value
                        // is used if that is also empty.
                        int chindex = column - NdefCol - getBoard().getGroupCount();
                        int grindex = chindex / 8;
                        value = model.getValueAt(row, NdefCol + grindex);
                        if (value == null) {
                            value = model.getValueAt(row, 1);
                        }
                    } else {
                        value = model.getValueAt(row, 1);
                    }
                    c.setForeground(ColorUtils.grayed(c.getForeground(), 0.5f));
                    break;
                // VGA-level parameters always fall back to the board column.
                case VGA:
                    value = model.getValueAt(row, 1);
                    c.setForeground(ColorUtils.grayed(c.getForeground(), 0.5f));
                    break;
                default:
                    break;
                }
            }

            // The symbols come from I18n with the Unicode ballot boxes as the fallback text.
            if ((Boolean) value) {
                label.setText(I18n.getString("symbol.ballotbox.checked", "\u2611")); // U+2611 Ballot box with check
            } else {
                label.setText(I18n.getString("symbol.ballotbox", "\u2610")); // U+2610 Ballot box
            }
            return label;
        }
    }

    /**
     * Draws every non-boolean parameter, turning raw values into display text through the
     * parameter's controller and filling empty group and channel cells with inherited values.
     */
    private class StringCellRenderer extends TableCellRendererDecorator {

        public StringCellRenderer(TableCellRenderer delegate) {
            super(delegate);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {

            boolean editable = BoardParameterTable.this.isCellEditable(row, column);

            Component c = delegate.getTableCellRendererComponent(table, value, isSelected,
                    editable && hasFocus, row, column);

            // Every cell uses a 16-point font; the name column is also made bold further down.
            c.setFont(c.getFont().deriveFont(16.0f));
            if (column > 0) {
                if (!editable) {
                    Color bf = c.getBackground();
                    if (bf != null && ColorUtils.isDark(bf)) {
                        c.setBackground(ColorUtils.getBrighter(bf, 0.15f));
                    } else {
                        c.setBackground(ColorUtils.getDarker(bf, 0.15f));
                    }
                }

                // The same inheritance rules as the boolean renderer apply, except that a BOARD
                // parameter or a GROUP parameter outside group columns keeps the delegate's own
                // rendering.
                if (value == null) {
                    final int NdefCol = 2;
                    ParameterDescriptor p = getParameter(row);
                    switch (p.getLevel()) {
                    case BOARD:
                        // nothing to do
                        return c;
                    case GROUP:
                        if (column >= NdefCol && column < NdefCol + getBoard().getGroupCount()) {
                            value = model.getValueAt(row, 1);
                            // If the delegate has no foreground, gray is used as the base colour
                            // before graying it.
                            c.setForeground(ColorUtils.grayed(c.getForeground() != null ? c.getForeground() : Color.GRAY, 0.5f));
                        } else {
                            return c;
                        }
                        break;
                    case CHANNEL:
                        if (column >= NdefCol && column < NdefCol + getBoard().getGroupCount()) {
                            value = model.getValueAt(row, 1);
                        } else if (getBoard().getGroupCount() > 0) {
                            int chindex = column - NdefCol - getBoard().getGroupCount();
                            int grindex = chindex / 8;
                            value = model.getValueAt(row, NdefCol + grindex);
                            if (value == null) {
                                value = model.getValueAt(row, 1);
                            }
                        } else {
                            value = model.getValueAt(row, 1);
                        }
                        c.setForeground(ColorUtils.grayed(c.getForeground() != null ? c.getForeground() : Color.GRAY, 0.5f));
                        break;
                    case VGA:
                        value = model.getValueAt(row, 1);
                        c.setForeground(ColorUtils.grayed(c.getForeground() != null ? c.getForeground() : Color.GRAY, 0.5f));
                        break;
                    default:
                        break;
                    }
                }

                // An empty string is left exactly as the delegate drew it, without passing through
                // the controller.
                if (value instanceof String str) {
                    if (column == 0) {
                        // label
                        return c;
                    } else if (str.isEmpty()) {
                        return c;
                    }
                }

                // Without a descriptor there is no formatting rule, so the delegate's text is
                // kept.
                ParameterDescriptor p = getParameter(row);
                if (p == null) {
                    return c;
                }

                // The controller turns the raw cell value into the text shown for this parameter.
                ParameterDescriptorController pdc = new ParameterDescriptorController(p);
                String text;
                // A read-only parameter that is not board-level shows nothing in the board column.
                if (p.isReadOnly() && p.getLevel() != ParameterLevel.BOARD && column == 1) {
                    text = "";
                } else if (p.isReadOnly() && p.getLevel() != ParameterLevel.GROUP && column >= 2 + getBoard().getGroupCount() && column < 2 + getBoard().getGroupCount()) {
                    text = "";
                } else {
                    text = pdc.getText(value);
                }
                // The renderer component is only known as a Component, so setText is found by
                // reflection; if that fails a warning is logged and the delegate's text stays.
                try {
                    Method m = c.getClass().getMethod("setText", String.class);
                    m.invoke(c, text);
                } catch (NoSuchMethodException | SecurityException | IllegalAccessException |
                        IllegalArgumentException | InvocationTargetException ex) {
                    LOG.log(Level.WARNING, "table cell renderer component hasn't setText method, component class is " + c.getClass() + " value is " + value, ex);
                }
                return c;
            } else {
                // Column 0 holds the parameter names, which are shown bold and otherwise as the
                // delegate drew them.
                c.setFont(c.getFont().deriveFont(Font.BOLD));
            }

            return c;
        }
    }

}
