/*
 * Table model with one row per board of a configuration, showing the board's name and its
 * formatted readout rate. Rows are read live from the configuration's board list, not copied. One
 * shared listener is attached to each board's statistics for "readoutRate" and redraws only that
 * board's row; a "boardList" listener on the configuration moves it from the old boards to the new
 * ones and reloads the table.
 */
package it.caen.compass.view.statistics;

import it.caen.compass.CompassApp;
import it.caen.compass.model.Board;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.DataSource;
import it.caen.compass.model.I18n;
import it.caen.compass.model.statistics.BoardStatisticsModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class BoardStatisticsTableModel extends AbstractTableModel {

    private final Configuration configuration;
    private final PropertyChangeListener readoutListener;
    
    private enum Column {
        BOARD, READOUT;

        @Override
        public String toString() {
            // Header text comes from an I18n key built from the constant name, such as
            // "view.statistics.column.board.READOUT", falling back to the bare name.
            return I18n.getString("view.statistics.column.board." + name(), name());
        }
    }

    public BoardStatisticsTableModel(Configuration configuration) {
        this.configuration = configuration;

        this.readoutListener = (PropertyChangeEvent evt) -> {
            // The cast relies on this listener being attached only to board statistics objects in
            // addListeners.
            BoardStatisticsModel source = (BoardStatisticsModel) evt.getSource();
            Board sourceBoard = source.getBoard();

            // The board is matched by identity and its list position is the row index, so only
            // that row is redrawn.
            for (Board board : configuration.getBoardList()) {
                if (board == sourceBoard) {
                    int row = configuration.getBoardList().indexOf(board);
                    fireTableRowsUpdated(row, row);
                    break;
                }
            }
        };

        init();
    }
    
    private void init() {
        configuration.addPropertyChangeListener("boardList", (PropertyChangeEvent evt) -> {
            @SuppressWarnings("unchecked")
            List<Board> oldList = (List) evt.getOldValue();
            @SuppressWarnings("unchecked")
            List<Board> newList = (List) evt.getNewValue();
            updateCache(oldList, newList);
            fireTableDataChanged();
        });
        // Attach to the boards already present; with no old list nothing is removed.
        updateCache(null, configuration.getBoardList());
    }

    @Override
    public int getRowCount() {
        return configuration.getBoardList().size();
    }

    @Override
    public int getColumnCount() {
        return Column.values().length;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public String getColumnName(int columnIndex) {
        Column column = Column.values()[columnIndex];
        return column.toString();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Column column = Column.values()[columnIndex];
        String s;
        switch (column) {
            case BOARD:
                s = boardToString(configuration.getBoard(rowIndex));
                break;
            case READOUT:
                s = formatReadout(configuration.getBoard(rowIndex));
                break;
            default:
                s = null;
                break;
        }
        return s;
    }

    public void updateResources() {
        // A structure change makes the table rebuild its columns and fetch translated headers
        // again after a locale switch.
        fireTableStructureChanged();
    }

    private String boardToString(Board board) {
        // The label is used when non-empty, otherwise the board id.
        return (board.getLabel() != null && !board.getLabel().isEmpty()) ? board.getLabel() : board.getId();
    }

    private String formatReadout(Board board) {
        double rate = board.getStatistics().getReadoutRate();
        String str;
        // Limits are strict and decimal: 2,500,000 gives "2.500 MB/s", while exactly 1000 stays
        // "1000 bytes/s". The decimal separator follows the default locale.
        if (rate > 1e9) {
            str = String.format("%.3f GB/s", rate / 1e9);
        } else if (rate > 1e6) {
            str = String.format("%.3f MB/s", rate / 1e6);
        } else if (rate > 1e3) {
            str = String.format("%.3f kB/s", rate / 1e3);
        } else {
            str = String.format("%.0f bytes/s", rate);
        }
        // For an imported list source the computed text is discarded and the localized
        // not-available string is shown.
        if (CompassApp.getInstance().getModel().getProjectDataSource() == DataSource.IMPORTED_LIST) {
            str = I18n.getString("generic.na");
        }
        return str;
    }
    
    private void updateCache(List<Board> old, List<Board> list) {
        // Removing before adding leaves a board present in both lists registered exactly once.
        removeListeners(old);
        addListeners(list);
        fireTableDataChanged();
    }

    private void addListeners(List<Board> boards) {
        if (boards == null || boards.isEmpty()) {
            return;
        }

        for (Board board : boards) {
            board.getStatistics().addPropertyChangeListener("readoutRate", readoutListener);
        }
    }

    private void removeListeners(List<Board> boards) {
        if (boards == null || boards.isEmpty()) {
            return;
        }

        for (Board board : boards) {
            board.getStatistics().removePropertyChangeListener("readoutRate", readoutListener);
        }
    }
}
