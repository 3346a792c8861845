/*
 * Exposes one virtual channel's input and output rates as a single-row, two-column table. The
 * constructor maps statistics property names to columns and registers a listener that refreshes
 * only the matching cell when the event comes from this model's channel. Values are formatted on
 * demand in getValueAt, and updateResources rebuilds the table structure so translated headers are
 * re-read.
 */
package it.caen.compass.view.statistics;

import it.caen.compass.model.Configuration;
import it.caen.compass.model.I18n;
import it.caen.compass.model.VirtualChannelsModel;
import it.caen.compass.model.statistics.VirtualChannelStatisticsModel;
import it.caen.compass.view.statistics.formatters.MagnitudoRateFormatter;
import it.caen.compass.view.statistics.formatters.RateFormatter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class VirtualChannelStatisticsTableModel extends AbstractTableModel {

    private final Configuration configuration;
    private final VirtualChannelsModel virtualChannel;
    private final PropertyChangeListener virtualChannelStatisticsListener;

    private final RateFormatter magnitudo;
    private RateFormatter rateFormatter;

    /**
     * Column order defines the table column index through ordinal(); the header text is looked up
     * by name, falling back to the name itself.
     */
    private enum Column {
        ICR, OCR;

        @Override
        public String toString() {
            return I18n.getString("view.statistics.channel.column." + name(), name());
        }
    }

    /**
     * Only properties present here trigger a cell refresh; others are ignored by the listener.
     */
    private final Map<String, Column> map = new HashMap<>();

    public VirtualChannelStatisticsTableModel(Configuration configuration) {
        this.configuration = configuration;
        magnitudo = new MagnitudoRateFormatter("Hz");//NOI18N
        rateFormatter = magnitudo;
        this.virtualChannel = this.configuration.getVirtualChannelsModel();

        map.put("virtualChannelInputRate", Column.ICR);
        map.put("virtualChannelOutputRate", Column.OCR);

        // For example, a virtualChannelOutputRate event from this channel's statistics fires an
        // update of cell (0, 1).
        virtualChannelStatisticsListener = (PropertyChangeEvent e) -> {
            VirtualChannelStatisticsModel source = (VirtualChannelStatisticsModel) e.getSource();
            VirtualChannelsModel sourceChannel = source.getVirtualChannel();
            Column column = map.get(e.getPropertyName());
            if (column == null) {
                return;
            }
            VirtualChannelsModel channel = virtualChannel;
            if (channel == sourceChannel) {
                fireTableCellUpdated(0, column.ordinal());
            }
        };
        virtualChannel.getStatistics().addPropertyChangeListener(virtualChannelStatisticsListener);

    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public int getRowCount() {
        // The table always has exactly one row, the virtual channel.
        return 1;
    }

    @Override
    public int getColumnCount() {
        return Column.values().length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The index maps directly onto the enum, so it must stay within 0 to getColumnCount() - 1.
        Column column = Column.values()[columnIndex];
        String s;
        switch (column) {
            case ICR:
                s = rateFormatter.format(virtualChannel.getStatistics().getInputRate());
                break;
            case OCR:
                s = rateFormatter.format(virtualChannel.getStatistics().getOutputRate());
                break;
            default:
                s = null;
        }
        return s;
    }

    @Override
    public String getColumnName(int columnIndex) {
        Column column = Column.values()[columnIndex];
        return column.toString();
    }

    /**
     * A structure change makes JTable re-query getColumnName, picking up the current language.
     */
    public void updateResources() {
        fireTableStructureChanged();
    }

}
