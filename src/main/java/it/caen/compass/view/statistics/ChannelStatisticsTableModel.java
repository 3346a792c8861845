/*
 * Backs a Swing table with one row per channel of every board in the configuration, showing board
 * and channel labels and per-channel rates. The board list is flattened into two parallel lists,
 * so row i pairs boards.get(i) with channels.get(i). Listeners on boards, channels and channel
 * statistics turn each property change into an update of a single cell. When the configuration's
 * board list changes, the lists are rebuilt and the listeners move from the old objects to the new
 * ones. Rates are rendered through a formatter that can switch between a magnitude style and
 * scientific notation.
 */
package it.caen.compass.view.statistics;

import it.caen.compass.CompassApp;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.DataSource;
import it.caen.compass.model.I18n;
import it.caen.compass.model.statistics.ChannelStatisticsModel;
import it.caen.compass.view.statistics.formatters.MagnitudoRateFormatter;
import it.caen.compass.view.statistics.formatters.RateFormatter;
import it.caen.compass.view.statistics.formatters.ScientificRateFormatter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class ChannelStatisticsTableModel extends AbstractTableModel {
    private final Configuration configuration;
    /**
     * Holds the owning board once per channel row, so it always has the same size as channels; for
     * example, boards with 4 and 2 channels give 6 rows, and the first board fills rows 0 to 3.
     */
    private final List<Board> boards = new ArrayList<>();
    private final List<Channel> channels = new ArrayList<>();

    /**
     * Kept as fields so that removeListeners detaches the very same instances that addListeners
     * registered.
     */
    private final PropertyChangeListener boardLabelListener, channelLabelListener, channelStatisticsListener;

    private final RateFormatter magnitudo, scientific;
    /**
     * Always refers to either magnitudo or scientific; isScientificNotation depends on this
     * identity check.
     */
    private RateFormatter rateFormatter;

    /**
     * A constant's ordinal is also its column index in getValueAt, getColumnName and
     * fireTableCellUpdated, so reordering the constants reorders the columns.
     */
    private enum Column {
        BOARD, CHANNEL, ICR, THROUGHPUT, PUR, SATURATION, ECUT, PSDCUT, TCUT, SINGLES, OCR;

        @Override
        public String toString() {
            return I18n.getString("view.statistics.channel.column." + name(), name());
        }
    }

    // Statistics property name -> column refreshed when it changes
    private final Map<String, Column> map = new HashMap<>();

    public ChannelStatisticsTableModel(final Configuration configuration) {
        this.configuration = configuration;

        this.magnitudo = new MagnitudoRateFormatter("Hz");
        this.scientific = new ScientificRateFormatter();
        this.rateFormatter = magnitudo;

        // Any statistics property name missing from this map is ignored by
        // channelStatisticsListener.
        this.map.put("inputRate", Column.ICR);
        this.map.put("throughput", Column.THROUGHPUT);
        this.map.put("pileUpRejections", Column.PUR);
        this.map.put("saturationRejections", Column.SATURATION);
        this.map.put("energyCut", Column.ECUT);
        this.map.put("psdCut", Column.PSDCUT);
        this.map.put("timeCut", Column.TCUT);
        this.map.put("coincidenceRejections", Column.SINGLES);
        this.map.put("outputRate", Column.OCR);

        // A board fills several rows, so the scan does not stop at the first match and refreshes
        // the board cell of every row of that board.
        this.boardLabelListener = evt -> {
            Board source = (Board) evt.getSource();

            for (int row = 0; row < boards.size(); row++) {
                Board board = boards.get(row);
                if (board == source) {
                    fireTableCellUpdated(row, Column.BOARD.ordinal());
                }
            }
        };

        this.channelLabelListener = evt -> {
            Channel source = (Channel) evt.getSource();

            for (int row = 0; row < channels.size(); row++) {
                Channel channel = channels.get(row);
                if (channel == source) {
                    fireTableCellUpdated(row, Column.CHANNEL.ordinal());
                }
            }
        };

        // Each channel occupies exactly one row, so the scan stops at the first match. Property
        // names with no mapped column return before the scan begins.
        this.channelStatisticsListener = evt -> {
            ChannelStatisticsModel source = (ChannelStatisticsModel) evt.getSource();
            Channel sourceChannel = source.getChannel();
            Column column = this.map.get(evt.getPropertyName());
            if (column == null) {
                return;
            }
            for (int row = 0; row < channels.size(); row++) {
                Channel channel = channels.get(row);
                if (channel == sourceChannel) {
                    fireTableCellUpdated(row, column.ordinal());
                    break;
                }
            }
        };

        // Runs last because updateCache registers the listener fields through addListeners, and
        // those fields must already be assigned.
        init();
    }

    public synchronized boolean isScientificNotation() {
        return rateFormatter == scientific;
    }

    /**
     * Every rate cell's text depends on the formatter, so the whole table is refreshed rather than
     * single cells.
     */
    public synchronized void setScientificNotation(boolean b) {
        if (b) {
            this.rateFormatter = scientific;
        } else {
            this.rateFormatter = magnitudo;
        }
        fireTableDataChanged();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public int getRowCount() {
        return channels.size();
    }

    @Override
    public int getColumnCount() {
        return Column.values().length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Column column = Column.values()[columnIndex];
        switch (column) {
            case BOARD:
                return boardToString(boards.get(rowIndex));
            case CHANNEL:
                return channelToString(channels.get(rowIndex));
            case ICR:
                // For an imported list source, input rate and throughput show a not-available
                // text, while the other rate columns are still formatted.
                if (CompassApp.getInstance().getModel().getProjectDataSource() == DataSource.IMPORTED_LIST) {
                    return I18n.getString("generic.na");
                }
                return rateFormatter.format(channels.get(rowIndex).getStatistics().getInputRate());
            case THROUGHPUT:
                if (CompassApp.getInstance().getModel().getProjectDataSource() == DataSource.IMPORTED_LIST) {
                    return I18n.getString("generic.na");
                }
                return rateFormatter.format(channels.get(rowIndex).getStatistics().getThroughput());
            case PUR:
                return rateFormatter.format(channels.get(rowIndex).getStatistics().getPileUpRejections());
            case SATURATION:
                return rateFormatter.format(channels.get(rowIndex).getStatistics().getSaturationRejections());
            case ECUT:
                return rateFormatter.format(channels.get(rowIndex).getStatistics().getEnergyCut());
            case PSDCUT:
                return rateFormatter.format(channels.get(rowIndex).getStatistics().getPsdCut());
            case TCUT:
                return rateFormatter.format(channels.get(rowIndex).getStatistics().getTimeDistributionCut());
            case SINGLES:
                return rateFormatter.format(channels.get(rowIndex).getStatistics().getSingleRejections());
            case OCR:
                return rateFormatter.format(channels.get(rowIndex).getStatistics().getOutputRate());
            // Every constant is handled above, so this case is not reached; an out-of-range
            // columnIndex fails earlier on the array access.
            default:
                return null;
        }
    }

    @Override
    public String getColumnName(int columnIndex) {
        Column column = Column.values()[columnIndex];
        return column.toString();
    }

    private void init() {
        updateCache(configuration.getBoardList());

        // The event's new value is the replacement board list, and all rows can change, so the
        // full table is refreshed.
        configuration.addPropertyChangeListener("boardList", (PropertyChangeEvent evt) -> {
            @SuppressWarnings("unchecked") List<Board> list = (List<Board>) evt.getNewValue();
            updateCache(list);
            fireTableDataChanged();
        });

        // Keeps the display mode in step with the acquisition statistics' scientificNotation
        // property.
        configuration.getAcquisitionModel().getStatistics().addPropertyChangeListener("scientificNotation", evt -> {
            setScientificNotation((boolean) evt.getNewValue());
            fireTableDataChanged();
        });
    }

    private void updateCache(List<Board> list) {
        // Listeners are removed while the lists still hold the old objects, because the removal
        // iterates over those lists; they are added again only after the lists are refilled.
        removeListeners();
        channels.clear();
        boards.clear();
        for (Board board : list) {
            for (Channel channel : board.getChannelList()) {
                boards.add(board);
                channels.add(channel);
            }
        }
        addListeners();
    }

    private String boardToString(Board board) {
        // Uses the board id when the label is null or empty.
        return (board.getLabel() != null && !board.getLabel().isEmpty()) ? board.getLabel() : board.getId();
    }

    private String channelToString(Channel channel) {
        // When the channel label parameter is null, the numeric index is shown instead; for
        // example, index 3 gives "3".
        Object obj = channel.getValue("SW_PARAMETER_CH_LABEL");
        if (obj == null) {
            return Integer.toString(channel.getIndex());
        }
        return obj.toString();
    }

    private void addListeners() {
        for (Board board : boards) {
            board.addPropertyChangeListener("label", boardLabelListener);
        }
        for (Channel channel : channels) {
            channel.addPropertyChangeListener("SW_PARAMETER_CH_LABEL", channelLabelListener);
            // Registered for all statistics properties, and the listener itself filters them
            // through the map.
            channel.getStatistics().addPropertyChangeListener(channelStatisticsListener);
        }
    }

    private void removeListeners() {
        for (Board board : boards) {
            board.removePropertyChangeListener("label", boardLabelListener);
        }
        for (Channel channel : channels) {
            channel.removePropertyChangeListener("SW_PARAMETER_CH_LABEL", channelLabelListener);
            channel.getStatistics().removePropertyChangeListener(channelStatisticsListener);
        }
    }

    public void updateResources() {
        // A structure change makes the table re-read its column names, so header text picks up the
        // current I18n strings.
        fireTableStructureChanged();
    }
}
