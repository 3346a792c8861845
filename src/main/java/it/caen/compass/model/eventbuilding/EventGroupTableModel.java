/*
 * Shows which channels belong to one named event group as a grid of boolean cells. The layout is
 * fixed at construction: either one row per board with a column per channel, or a single "virtual"
 * row with a column per virtual channel. The inherited boardList map holds a Boolean list per row
 * key; column 0 is the label and column c is channel c-1. Listeners on the configuration, the
 * event group model and the virtual channel model reshape the grid or update cells as boards,
 * virtual channels and group members change. removeListeners undoes those registrations.
 */
package it.caen.compass.model.eventbuilding;

import it.caen.compass.model.AbstractEventGroupTableModel;
import it.caen.compass.model.Board;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.EventGroupModel;
import it.caen.compass.model.VirtualChannelModel;
import it.caen.compass.model.virtualchannel.VirtualChannel;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class EventGroupTableModel extends AbstractEventGroupTableModel {
    protected PropertyChangeListener onVirtualListChangeListener;
    protected PropertyChangeListener onVirtualGlobalIndexUpdateListener;
    protected PropertyChangeListener onVirtualNameChangeListener;
    /**
     * Chosen once; it selects the row layout, which listeners are registered and how cells and
     * headers are read.
     */
    protected final boolean isVirtual;

    public EventGroupTableModel(Configuration config, String name, boolean isVirtual) {
        super(config, name);
        this.isVirtual = isVirtual;
        // The "virtual" list must exist before onVirtualListChange runs, because addVirtualChannel
        // reads it without a null check.
        if (isVirtual) {
            boardList.put("virtual", new ArrayList<>());
        }
        initListeners();
        
        // Add boards to the table
        if (!isVirtual) {
            onBoardListChange(null, config.getBoardList());
        } else { // Virtual
            // With a null old model only the adding loop of onVirtualListChange runs, which
            // creates columns for each existing virtual channel.
            onVirtualListChange(null, config.getVirtualChannelModel());
        }
    }
    
    protected void addVirtualChannel(int globalIndex) {
        List<Boolean> virtualChannel = boardList.get("virtual");
        // Pads with false up to globalIndex inclusive: with size 2 and globalIndex 4, indices 2, 3
        // and 4 are added and the column count grows from 3 to 6. An index already covered only
        // refires the structure event.
        if (globalIndex >= virtualChannel.size()) {
            for (int i = virtualChannel.size(); i <= globalIndex; i++) {
                virtualChannel.add(false);
            }
        }
        fireTableStructureChanged();
    }
    
    protected void removeVirtualChannel(int globalIndex) {
        List<Boolean> virtualChannel = boardList.get("virtual");
        // Removal is by position, so later channels shift left by one; an index at or past the end
        // is ignored.
        if (virtualChannel != null && globalIndex < virtualChannel.size()) {
            virtualChannel.remove(globalIndex);
            fireTableStructureChanged();
        }
    }
    
    public boolean isVirtual() {
        return isVirtual;
    }
    
    @Override
    public Object getValueAt(int rowIndex, int colIndex) {
        if (isVirtual) {
            // The virtual layout has only row 0, so any higher row reads as unchecked.
            if (colIndex == 0) return "Virtual";
            if (rowIndex >= 1) return false;
        }
        return super.getValueAt(rowIndex, colIndex);
    }
    
    @Override
    public boolean isCellEditable(int rowIndex, int colIndex) {
        if (colIndex == 0) return false;
        if (isVirtual && rowIndex >= 1) return false;
        // Check if channel is used by another group
        EventGroupModel model = config.getEventGroupModel();
        String board = isVirtual ? "virtual" : getBoardName(rowIndex);
        // Column 1 maps to channel 0 because column 0 holds the label.
        int channel = colIndex - 1;
        // A channel that another group already holds on the same board is locked, so this editor
        // does not offer a channel that belongs to a different group.
        for (EventGroup group : model) {
            // If the event group is the actual group, skip it
            if (group.getName().equals(this.name)) {
                continue;
            }
            for (EventMember member : group) {
                if (member.getBoard().equals(board) && member.getChannel() == channel) {
                    return false;
                }
            }
        }
        // Check if board is active
        for (Board b : model.getConfiguration().getBoardList()) {
            if (b.getName().equals(getBoardName(rowIndex)) && !b.isActive()) {
                return false;
            }
        }
        return super.isCellEditable(rowIndex, colIndex);
    }
    
    @Override
    public int getRowCount() {
        return isVirtual ? 1 : boardList.size();
    }
    
    @Override
    public int getColumnCount() {
        // Adds one for the label column; for example, 4 virtual channels give 5 columns.
        return isVirtual ? boardList.get("virtual").size() + 1 : getMaxChannelCount() + 1;
    }
    
    @Override
    public String getColumnName(int column) {
        if (isVirtual) {
            if (column == 0) return "Virtual";
            VirtualChannelModel model = config.getVirtualChannelModel();
            int channel = column - 1;
            // A column whose global index has no virtual channel gets an empty header.
            if (model.getVirtualChannelByGlobalIndex(channel) != null) {
                return model.getVirtualChannelByGlobalIndex(channel).getName();
            } else return "";
        } else return super.getColumnName(column);
    }
    
    @Override
    protected void initListeners() {
        EventGroupModel eventGroupModel = config.getEventGroupModel();
        VirtualChannelModel virtualChannelModel = config.getVirtualChannelModel();
        
        // These listeners are kept in fields so removeListeners can pass the same instances when
        // unregistering.
        onVirtualListChangeListener = e -> {
            VirtualChannelModel old = (VirtualChannelModel) e.getOldValue();
            VirtualChannelModel cur = (VirtualChannelModel) e.getNewValue();
            onVirtualListChange(old, cur);
        };

        onVirtualGlobalIndexUpdateListener = e -> {
            // The payloads are cast without a check; onVirtualChannelGlobalIndexUpdate reads them
            // as parallel lists of old and new global indices.
            List<Integer> old = (List<Integer>) e.getOldValue();
            List<Integer> cur = (List<Integer>) e.getNewValue();
            onVirtualChannelGlobalIndexUpdate(old, cur);
        };

        onVirtualNameChangeListener = e -> {
            String old = (String) e.getOldValue();
            String cur = (String) e.getNewValue();
            onVirtualNamesUpdate(old, cur);
        };
        
        if (!isVirtual) config.addPropertyChangeListener("boardList", onBoardListChangeListener);
        // The keys carry the group name, matching those fired by EventGroup.addMember and
        // removeMember, so this table hears only its own group.
        eventGroupModel.addPropertyChangeListener("eventGroup_Member_Added" + name, e -> {
            EventGroup old = (EventGroup) e.getOldValue();
            EventGroup cur = (EventGroup) e.getNewValue();
            onEventMemberAdded(old, cur);
            
        });
        eventGroupModel.addPropertyChangeListener("eventGroup_Member_Removed" + name, e -> {
            EventGroup old = (EventGroup) e.getOldValue();
            EventGroup cur = (EventGroup) e.getNewValue();
            onEventMemberRemoved(old, cur);
        });
        // Virtual-channel events are registered only for the virtual layout, and board-list events
        // only for the board layout.
        if (isVirtual) {
            virtualChannelModel.addPropertyChangeListener("virtualChannel_globalIndex", onVirtualGlobalIndexUpdateListener);
            virtualChannelModel.addPropertyChangeListener("virtualChannel_added", onVirtualListChangeListener);
            virtualChannelModel.addPropertyChangeListener("virtualChannel_removed", onVirtualListChangeListener);
            virtualChannelModel.addPropertyChangeListener("virtualChannel_name", onVirtualNameChangeListener);
        }
    }
    
    public void removeListeners() {
        EventGroupModel eventGroupModel = config.getEventGroupModel();
        VirtualChannelModel virtualChannelModel = config.getVirtualChannelModel();
        
        if (!isVirtual) config.removePropertyChangeListener("boardList", onBoardListChangeListener);
        eventGroupModel.removePropertyChangeListener("eventGroup_Member_Added" + name);
        eventGroupModel.removePropertyChangeListener("eventGroup_Member_Removed" + name);
        if (isVirtual) {
            virtualChannelModel.removePropertyChangeListener("virtualChannel_globalIndex", onVirtualGlobalIndexUpdateListener);
            virtualChannelModel.removePropertyChangeListener("virtualChannel_added", onVirtualListChangeListener);
            virtualChannelModel.removePropertyChangeListener("virtualChannel_removed", onVirtualListChangeListener);
            virtualChannelModel.removePropertyChangeListener("virtualChannel_name", onVirtualNameChangeListener);
        }
    }
    
    protected void onEventMemberAdded(EventGroup old, EventGroup cur) {
        // Walks every member of the updated group rather than diffing against old; members already
        // marked are skipped below, so only new ones set a cell.
        for (EventMember member : cur) {
            String boardName = member.getBoard();
            int channel = member.getChannel();
            
            // If actual virtuality is not correct, skip it
            if (this.isVirtual != member.isVirtual()) {
                continue;
            }
            // If the member is already in the table, skip it
            if (boardList.get(boardName).get(channel).equals(true)) continue;
            boardList.get(boardName).set(channel, true);
            // Fires for the one row whose key equals the member's board, at column channel + 1
            // because of the label column.
            for (String board : boardList.keySet()) {
                if (board.equals(boardName)) {
                    fireTableCellUpdated(getBoardIndex(boardName), channel + 1);
                }
            }
        }
    }

    protected void onEventMemberRemoved(EventGroup old, EventGroup cur) {
    }
    
    protected void onVirtualChannelGlobalIndexUpdate(List<Integer> old, List<Integer> cur) {
        // Maps old index to new index by position: old [0,2] and cur [0,1] map 0 to 0 and 2 to 1.
        Map<Integer, Integer> indexMapping = new HashMap<>();
        for (int i = 0; i < old.size(); i++) {
            indexMapping.put(old.get(i), cur.get(i));
        }
        
        List<Boolean> virtualChannels = boardList.get("virtual");
        List<Boolean> updatedVirtualChannels = new ArrayList<>();
        // The new list gets one slot per mapping entry, all false, so each new index must be below
        // the mapping size.
        for (int i = 0; i < indexMapping.size(); i++) {
            updatedVirtualChannels.add(false);
        }
        for (int i = 0; i < virtualChannels.size(); i++) {
            // The flag at each old position i moves to indexMapping(i), and positions without a
            // mapping are dropped. In the example, flags [true,false,true] become [true,true].
            Integer newIndex = indexMapping.get(i);
            if (newIndex != null) {
                updatedVirtualChannels.set(newIndex, virtualChannels.get(i));
            }
        }
        // Replaces the row list instead of editing it in place, then reshapes the table because
        // columns may have moved.
        boardList.put("virtual", updatedVirtualChannels);
        fireTableStructureChanged();
    }

    protected void onVirtualListChange(VirtualChannelModel old, VirtualChannelModel cur) {
        // A channel from the old model whose name is absent from the new one loses the column at
        // its old global index.
        if (old != null && old.getVirtualChannelList() != null){
            for (VirtualChannel virtual : old) {
                if (!cur.getVirtualChannelNames().contains(virtual.getName())) {
                    removeVirtualChannel(virtual.getGlobalIndex());
                }
            }
        }
        if (cur != null && cur.getVirtualChannelList() != null){
            for (VirtualChannel virtual : cur) {
                if (!boardList.keySet().contains(virtual.getName())) {
                    addVirtualChannel(virtual.getGlobalIndex());
                }
            }
        }
    }

    protected void onVirtualNamesUpdate(String old, String cur) {
        // An unchanged name skips the refresh; otherwise the structure event makes getColumnName
        // read the headers again.
        if (Objects.equals(old, cur)) {
            return;
        }
        fireTableStructureChanged();
    }
    
}
