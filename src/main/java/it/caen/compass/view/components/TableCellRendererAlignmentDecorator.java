/*
 * Renderer decorator that sets a fixed horizontal alignment on whatever component the delegate
 * returns. It uses reflection, so it works with any component class that has a public
 * setHorizontalAlignment(int).
 */
package it.caen.compass.view.components;

import java.awt.Component;
import java.lang.reflect.Method;
import java.util.logging.Level;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TableCellRendererAlignmentDecorator extends TableCellRendererDecorator {
    
    
    /**
     * Passed unchanged to setHorizontalAlignment, so it must be a value the rendered component
     * accepts.
     */
    private final int alignment;
    
    public TableCellRendererAlignmentDecorator(int alignment, TableCellRenderer delegate) {
        super(delegate);
        
        this.alignment = alignment;
    } 
    
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component c = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        
        try {
            // The lookup runs on every render; if the method is missing or rejects the value, a
            // warning is logged and the cell keeps its original alignment.
            Method m = c.getClass().getMethod("setHorizontalAlignment", int.class);
            m.invoke(c, alignment);
        } catch(Exception ex) {
            LOG.log(Level.WARNING, "table cell renderer component cannot be horizontally aligned, component class is " + c.getClass(), ex);
        }
        
        return c;
    }
    
}
