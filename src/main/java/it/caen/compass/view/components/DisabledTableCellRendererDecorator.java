/*
 * Renderer decorator that lets the delegate draw each cell, then greys out the colours of cells
 * the table reports as not editable.
 */
package it.caen.compass.view.components;

import it.caen.compass.view.utils.ColorUtils;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class DisabledTableCellRendererDecorator extends TableCellRendererDecorator {


    public DisabledTableCellRendererDecorator(TableCellRenderer delegate) {
        super(delegate);
    }
    

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        boolean editable = table.isCellEditable(row, column);
        // Focus is passed on only for editable cells, so the delegate never gives a read-only cell
        // the focused look.
        Component c = delegate.getTableCellRendererComponent(table, value, isSelected, editable && hasFocus, row, column);

        if(!editable) {
            // The component returned by the delegate is recoloured in place, with factor .5f for
            // text and .1f for the fill.
            c.setForeground(ColorUtils.grayed(c.getForeground(), .5f));
            c.setBackground(ColorUtils.grayed(c.getBackground(), .1f));
        }
        return c;
    }

}
