/*
 * Renderer decorator that recolours the delegate's output with TableBuilder colours. Focus colours
 * take priority over selection colours; otherwise rows alternate between base colours and their
 * odd-row variants.
 */
package it.caen.compass.view.components;

import it.caen.compass.view.utils.TableBuilder;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TableCellRendererAlternateRowColorDecorator extends TableCellRendererDecorator {
    

    public TableCellRendererAlternateRowColorDecorator(TableCellRenderer delegate) {
        super(delegate);
    }
    
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        
        Component c = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        
        // Focus is checked first, so a cell that is both focused and selected shows focus colours;
        // each branch returns early to skip the striping.
        if(hasFocus) {
            c.setForeground(TableBuilder.getFocusForeground());
            c.setBackground(TableBuilder.getFocusBackground());
            return c;
        }
        
        if(isSelected) {
            c.setForeground(TableBuilder.getSelectionForeground());
            c.setBackground(TableBuilder.getSelectionBackground());
            return c;
        }

        // JTable passes the view row index, so stripes follow display order: rows 0 and 2 get the
        // base colours, and row 1 gets the getOddColor variants.
        if(row % 2 == 0) {
            c.setForeground(TableBuilder.getForeground());
            c.setBackground(TableBuilder.getBackground());
        } else {
            c.setForeground(TableBuilder.getOddColor(TableBuilder.getForeground()));
            c.setBackground(TableBuilder.getOddColor(TableBuilder.getBackground()));
        }
        
        return c;
    }
    
}
