package it.caen.compass.model;

import it.caen.compass.model.eventbuilding.EventMember;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * An abstract table model which models the functionalities of the child tables
 * for the event building.
 */
public abstract class AbstractEventGroupTableModel extends AbstractTableModel {

    protected static final String BOARD_LABEL = "Board";

    protected static final String VIRTUAL_LABEL = "Virtual";

    protected static final String CHANNEL_LABEL = "CH";

    /**
     * The configuration the boards of the table are taken from.
     */
    protected final Configuration config;

    /**
     * The list of channels connected with a determined board
     */
    protected LinkedHashMap<String, List<Boolean>> boardList;

    /**
     * The table name.
     */
    protected String name;

    /**
     * The listener for a change in the list of boards, used to update the
     * boards shown in the table.
     */
    protected final PropertyChangeListener onBoardListChangeListener;

    protected AbstractEventGroupTableModel(Configuration config, String name) {
        this.config = config;
        this.boardList = new LinkedHashMap<>();
        this.name = name;
        onBoardListChangeListener = (PropertyChangeEvent e) -> {
            // The property values must be lists of boards, otherwise the cast throws
            // ClassCastException.
            List<Board> old = (List<Board>) e.getOldValue();
            List<Board> cur = (List<Board>) e.getNewValue();
            onBoardListChange(old, cur);
        };
    }

    /**
     * Add a new board to the table
     *
     * @param boardName The name of the board
     */
    protected void addBoard(String boardName) {
        List<Boolean> channelList = new ArrayList<>();
        int nChannels = 0;
        for (Board board : config.getBoardList()) {
            if (board.getName().equals(boardName)) {
                // If no board matches, the row gets zero channels. If several match, the last one
                // wins.
                nChannels = board.getChannelCount();
            }
        }
        for (int i = 0; i < nChannels; i++) {
            channelList.add(Boolean.FALSE);
        }
        // Putting an existing name replaces its list and clears all its checked channels.
        boardList.put(boardName, channelList);
        // This runs after every put because a newly added board would otherwise land below the
        // virtual board.
        ensureVirtualBoardLast();
        // A structure change rather than a row insert, since the maximum channel count, and so the
        // column count, may have changed.
        fireTableStructureChanged();
    }

    /**
     * Remove a given board from the table, the removal is based on the name of
     * the board
     *
     * @param boardName The name of the board to remove
     */
    protected void removeBoard(String boardName) {
        boardList.remove(boardName);
        ensureVirtualBoardLast();
        fireTableStructureChanged();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Configuration getConfiguration() {
        return config;
    }

    public String getBoardName(int rowIndex) {
        // The row index follows the map's insertion order. An index outside the map throws.
        return (String) boardList.keySet().toArray()[rowIndex];
    }

    public int getBoardIndex(String boardName) {
        for (int i = 0; i < boardList.size(); ++i) {
            if (getBoardName(i).equals(boardName)) {
                return i;
            }
        }
        // An unknown name yields 0, the index of the first row.
        return 0;
    }

    protected int getMaxChannelCount() {
        int max = 0;
        for (List<Boolean> channelList : boardList.values()) {
            max = Math.max(max, channelList.size());
        }
        return max;
    }

    @Override
    public int getRowCount() {
        return boardList.size();
    }

    @Override
    public int getColumnCount() {
        // One extra column for the board name. Boards with fewer channels than the maximum show
        // null in the excess cells.
        return getMaxChannelCount() + 1;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return getBoardName(rowIndex);
        }
        String boardName = getBoardName(rowIndex);
        if (columnIndex - 1 < boardList.get(boardName).size()) {
            return boardList.get(boardName).get(columnIndex - 1);
        }
        return null;
    }
    
    

    @Override
    public void setValueAt(Object val, int rowIndex, int colIndex) {
        // Writes to column 0, to cells past a board's channels, or with non-Boolean values are
        // ignored silently.
        if (colIndex > 0 && rowIndex < boardList.size()
                && val instanceof Boolean
                && colIndex - 1 < boardList.get(getBoardName(rowIndex)).size()) {
            boardList.get(getBoardName(rowIndex)).set(colIndex - 1, (Boolean) val);
            fireTableCellUpdated(rowIndex, colIndex);
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int colIndex) {
        if ((rowIndex >= 0) && (rowIndex < boardList.size())) {
            int channel = colIndex - 1;
            // If there is no channel with the given number
            // set the cell as not editable so that it's never checked
            String boardName = getBoardName(rowIndex);
            if (channel >= boardList.get(boardName).size()) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public String getColumnName(int colIndex) {
        // Channels are numbered from zero, so column 1 is titled "CH0" and column 9 "CH8".
        return colIndex == 0 ? BOARD_LABEL : CHANNEL_LABEL + (colIndex - 1);
    }

    @Override
    public Class<?> getColumnClass(int colIndex) {
        return colIndex == 0 ? String.class : Boolean.class;
    }

    /**
     * Init any listeners connected to the specific {@link AbstractEventGroup}
     * connected to a particular table model where {@code AbstractEventGroup} is
     * implemented.
     */
    protected abstract void initListeners();

    /**
     * Ensure that the virtual board is the last one in the list.
     */
    protected void ensureVirtualBoardLast() {
        if (boardList.containsKey(AbstractEventGroup.VIRTUAL_BOARD_NAME)) {
            // Removing and re-inserting moves the key to the end of the LinkedHashMap's iteration
            // order, which is also the row order, so the virtual board is always the bottom row.
            List<Boolean> virtualBoardChannels = boardList.remove(AbstractEventGroup.VIRTUAL_BOARD_NAME);
            boardList.put(AbstractEventGroup.VIRTUAL_BOARD_NAME, virtualBoardChannels);
        }
    }

    /**
     * Update the table elements information after the addition of a new event
     * member object added to the {@link AbstractEventGroup} represented by the
     * table.
     *
     * @param old The old version of the event group (can be empty if the table
     * has not yet set any event group)
     * @param cur The current version of the {@link AbstractEventGroup} which
     * has an event member added respect to the old version.
     */
    protected void onEventMemberAdded(AbstractEventGroup old, AbstractEventGroup cur) {
        for (EventMember member : cur) {
            String boardName = member.getBoard();
            int channel = member.getChannel();
            // The board must already be a row and the channel must be within its list, otherwise
            // this throws. Channels that are already checked are skipped so that no redundant cell
            // update is fired.
            if (boardList.get(boardName).get(channel).equals(Boolean.TRUE)) {
                continue;
            }
            boardList.get(boardName).set(channel, Boolean.TRUE);
            for (String board : boardList.keySet()) {
                if (board.equals(boardName)) {
                    // Keys are unique, so this fires at most once per member. Column is channel +
                    // 1 because column 0 holds the board name.
                    fireTableCellUpdated(getBoardIndex(boardName), channel + 1);
                }
            }
        }
    }

    /**
     * Called after the removal of an event member from the
     * {@link AbstractEventGroup} represented by the table. Does nothing by
     * default.
     *
     * @param old The old version of the event group, it shall be the version
     * with the removed {@link EventMember} object.
     * @param cur The current version of the {@link AbstractEventGroup} where
     * the actually removed {@code EventMember} object has been removed.
     */
    protected void onEventMemberRemoved(AbstractEventGroup old, AbstractEventGroup cur) {
    }

    /**
     * Method run in case of the change of the board list.
     */
    protected void onBoardListChange(List<Board> old, List<Board> cur) {
        // Removals run before additions. A board still listed but no longer active is removed, and
        // an active board not yet shown is added.
        if (old != null) {
            for (Board board : old) {
                String boardName = board.getName();
                if (boardList.keySet().contains(boardName) && !isActiveIn(cur, boardName)) {
                    removeBoard(boardName);
                }
            }
        }
        if (cur != null) {
            for (Board board : cur) {
                if (!board.isActive()) {
                    continue;
                }
                String boardName = board.getName();
                if (!boardList.keySet().contains(boardName)) {
                    addBoard(boardName);
                }
            }
        }
    }

    /**
     * A null list yields false, so every old board still in the table is removed.
     */
    private static boolean isActiveIn(List<Board> boards, String boardName) {
        if (boards != null) {
            for (Board board : boards) {
                if (board.isActive() && board.getName().equals(boardName)) {
                    return true;
                }
            }
        }
        return false;
    }

}
