package it.caen.compass.view.utils;

import it.caen.compass.view.components.DisabledTableCellRendererDecorator;
import it.caen.compass.view.components.TableCellRendererAlignmentDecorator;
import it.caen.compass.view.components.TableCellRendererAlternateRowColorDecorator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Fluent helper that gives a {@link JTable} the common look of the program by decorating the
 * default renderers of its column classes.
 */
public class TableBuilder {

    private final JTable table;

    public TableBuilder(JTable table) {
        this.table = table;
    }

    /**
     * Table-wide defaults: fixed columns, single selection, filled viewport.
     */
    public TableBuilder setDefaults() {
        table.getTableHeader().setReorderingAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setFillsViewportHeight(true);
        return this;
    }

    /**
     * Centres the cells of the given column class and gives each unselected cell the table's colours
     * afresh, so that a decorator may tint a cell without the tint staying on the shared renderer.
     */
    public TableBuilder setDefaults(Class<?> columnClass) {
        TableCellRenderer delegate = table.getDefaultRenderer(columnClass);
        table.setDefaultRenderer(columnClass, new TableCellRendererAlignmentDecorator(SwingConstants.CENTER,
                (t, value, selected, focus, row, column) -> {
                    Component c = delegate.getTableCellRendererComponent(t, value, selected, focus, row, column);
                    if (!selected) {
                        c.setForeground(t.getForeground());
                        c.setBackground(t.getBackground());
                    }
                    return c;
                }));
        return this;
    }

    public TableBuilder setAlternateRowColor(Class<?> columnClass) {
        table.setDefaultRenderer(columnClass,
                new TableCellRendererAlternateRowColorDecorator(table.getDefaultRenderer(columnClass)));
        return this;
    }

    /**
     * Greys out the cells of the given column class that cannot be edited.
     */
    public TableBuilder setEditabilityHighlight(Class<?> columnClass) {
        table.setDefaultRenderer(columnClass,
                new DisabledTableCellRendererDecorator(table.getDefaultRenderer(columnClass)));
        return this;
    }

    public TableBuilder setHeaderFont(Font font) {
        table.getTableHeader().setFont(font);
        return this;
    }

    /**
     * Sets the font of the cells of the given column class, growing the rows to fit it.
     */
    public TableBuilder setFont(Font font, Class<?> columnClass) {
        TableCellRenderer delegate = table.getDefaultRenderer(columnClass);
        table.setDefaultRenderer(columnClass, (t, value, selected, focus, row, column) -> {
            Component c = delegate.getTableCellRendererComponent(t, value, selected, focus, row, column);
            c.setFont(font);
            return c;
        });
        table.setRowHeight(Math.max(table.getRowHeight(), table.getFontMetrics(font).getHeight() + 4));
        return this;
    }

    public JTable getTable() {
        return table;
    }

    public static Color getForeground() {
        return UIManager.getColor("Table.foreground");
    }

    public static Color getBackground() {
        return UIManager.getColor("Table.background");
    }

    public static Color getSelectionForeground() {
        return UIManager.getColor("Table.selectionForeground");
    }

    public static Color getSelectionBackground() {
        return UIManager.getColor("Table.selectionBackground");
    }

    public static Color getFocusForeground() {
        return UIManager.getColor("Table.focusCellForeground");
    }

    public static Color getFocusBackground() {
        return UIManager.getColor("Table.focusCellBackground");
    }

    /**
     * The shade of a colour used for odd rows.
     */
    public static Color getOddColor(Color color) {
        return ColorUtils.grayed(color, .05f);
    }
}
