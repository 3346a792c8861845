/*
 * Table model for one named virtual channel, where each row is a board and each column past the
 * first is a DPP channel that can be switched into the channel. It listens for board-list changes
 * on the configuration and for member added or removed events carrying this channel's name,
 * passing the before and after channel copies on to base-class handlers. A cell is editable only
 * when no other virtual channel already holds that board and channel and the board is active.
 */
package it.caen.compass.model.virtualchannel;

import it.caen.compass.model.AbstractEventGroupTableModel;
import it.caen.compass.model.Board;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.VirtualChannelModel;
import it.caen.compass.model.eventbuilding.EventMember;

public final class VirtualChannelTableModel extends AbstractEventGroupTableModel {

    /**
     * Listeners are registered first, then the current board list is passed to onBoardListChange
     * with null as the old list, so the rows are filled as though the list had just changed.
     */
    public VirtualChannelTableModel(Configuration config, String name) {
        super(config, name);
        initListeners();
        onBoardListChange(null, config.getBoardList());
    }

    @Override
    public boolean isCellEditable(int rowIndex, int colIndex) {
        // Column 0 is never editable; column c stands for DPP channel c - 1.
        if (colIndex == 0) {
            return false;
        }
        
        // search collision among all the others virtualChannel
        VirtualChannelModel model = config.getVirtualChannelModel();
        for (VirtualChannel virtual : model) {
            // except for the current one
            if (virtual.getName().equals(name)) {
                continue;
            }
            // if any virtualChannel has the same DPP channel on the same board, disable it
            for (EventMember member : virtual) {
                // Row 3, column 5 is locked when another virtual channel holds the board of row 3
                // at DPP channel 4.
                if (member.getBoard().equals(getBoardName(rowIndex)) && 
                    member.getChannel() == colIndex - 1) {

                    return false;
                }

            }
        }

        // disable boards not in the acquisition
        for (Board board : model.getConfiguration().getBoardList()) {
            if (board.getName().equals(getBoardName(rowIndex)) && 
                !board.isActive()) {

                return false;
            }

        }

        return super.isCellEditable(rowIndex, colIndex);
    }

    @Override
    protected void initListeners() {
        VirtualChannelModel model = config.getVirtualChannelModel();

        // config
        this.config.addPropertyChangeListener("boardList", this.onBoardListChangeListener);
        // channels

        model.addPropertyChangeListener("virtualChannel_member_added" + name, (e) -> {
            VirtualChannel old = (VirtualChannel) e.getOldValue();
            VirtualChannel cur = (VirtualChannel) e.getNewValue();
            onEventMemberAdded(old, cur);
        });

        model.addPropertyChangeListener("virtualChannel_member_removed" + name, (e) -> {
            VirtualChannel old = (VirtualChannel) e.getOldValue();
            VirtualChannel cur = (VirtualChannel) e.getNewValue();
            onEventMemberRemoved(old, cur);
        });

    }

    
    /**
     * Removes the board-list listener and the two member listeners by the same event names
     * initListeners used.
     */
    public void removeListeners(){
        VirtualChannelModel model = config.getVirtualChannelModel();
        
        // config
        this.config.removePropertyChangeListener("boardList", this.onBoardListChangeListener);
        // channels
        model.removePropertyChangeListener("virtualChannel_member_added"+name);
        model.removePropertyChangeListener("virtualChannel_member_removed"+name);
    }

}
