package it.caen.compass.view.components;

import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Getting {@link java.awt.Component}s using a {@link TableCellRenderer} is very versatile but cumbersome.
 * Abstract class {@link TableCellRendererDecorator} helps users to reduce the amount of effort and boilerplate code
 * when implementing similar {@link TableCellRenderer}s.
 * <p>Fact is that several {@link TableCellRenderer}s - much like all of the {@code TableCellRenderer}s instances
 * provided with Java SDK - share the same way to handle the returned {@link java.awt.Component}.
 * They keep in place the previous classes, they add some stuff.</p>
 * <p>To speed up the process of adding "the extra stuff", all you need to do is underclassing {@link TableCellRendererDecorator}
 * and implementing {@link TableCellRendererDecorator#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)}
 * method without worrying about getting the new {@link java.awt.Component} from a new {@link TableCellRenderer} instance.</p>
 * 
 */
public abstract class TableCellRendererDecorator implements SwingConstants, TableCellRenderer {
    
    
    protected static final Logger LOG = Logger.getLogger(TableCellRendererDecorator.class.getName());
    
    
    protected final TableCellRenderer delegate;
    
    
    /**
     * Creates a new {@link TableCellRendererDecorator} instance using the given {@link TableCellRenderer} as delegate.
     * @param delegate 
     */
    public TableCellRendererDecorator(TableCellRenderer delegate) {
        this.delegate = delegate;
    }
    
    
    public TableCellRenderer getDelegate() {
        return delegate;
    }
 
}
