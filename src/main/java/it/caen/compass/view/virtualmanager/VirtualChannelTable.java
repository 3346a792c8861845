/*
 * A table of checkboxes, one row per board and one column per channel index after the first, that
 * mirrors which board channels belong to the selected virtual channel and writes checkbox changes
 * back into it. updateVirtualChannel copies membership into the cells, and the listener that
 * setModel adds sends each checkbox change to onCheckBoxChanged. Both directions do nothing unless
 * the selected virtual channel's name equals the table model's name.
 */
package it.caen.compass.view.virtualmanager;

import it.caen.compass.model.VirtualChannelModel;
import it.caen.compass.model.eventbuilding.EventMember;
import it.caen.compass.model.virtualchannel.VirtualChannel;
import it.caen.compass.model.virtualchannel.VirtualChannelTableModel;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;

public class VirtualChannelTable extends JTable{
	public VirtualChannelTable(){
		super();
		setRowHeight(30);
	}
	@Override
	public void setName(String name) {
		super.setName(name);
		// The model's name is what both directions compare against; a name set before a
		// VirtualChannelTableModel is installed does not reach the model here.
		if(getModel() instanceof VirtualChannelTableModel) {
			((VirtualChannelTableModel) getModel()).setName(name);
		}
	}
	/**
	 * Updates the table depending on the checkboxes listed in the virtual channel.
	 */
	public void updateVirtualChannel(){
		VirtualChannelTableModel tableModel = (VirtualChannelTableModel) getModel();
		VirtualChannelModel model = tableModel.getConfiguration().getVirtualChannelModel();
		VirtualChannel virtual = model.getSelectedVirtualChannel();
		// This table belongs to a different virtual channel, so its cells are left untouched.
		if(!virtual.getName().equals(tableModel.getName())) return;
		for(int row = 0; row < tableModel.getRowCount(); row++) {
	      	// Column 0 is not a channel, so channel n sits in column n+1; for example channel 2 is
	      	// in column 3.
	      	for(int channel = 0; channel < tableModel.getColumnCount()-1; channel++) {
	      		boolean found = false;
	      		for(EventMember member : virtual){
	      			String board = ((VirtualChannelTableModel) this.getModel()).getBoardName(row);
	      			if(member.equals(new EventMember(board,channel, false))){
	      				tableModel.setValueAt(true,row,channel+1);
	      				found = true;
	      				break;
	      			}
	      		}
	      		if(!found){
	      			tableModel.setValueAt(false,row,channel+1);
	      		}
	      	}
	    }
		// The table is refreshed once, after every cell has been set.
		tableModel.fireTableDataChanged();
	}
	
	/**
	 * This overloads rather than overrides setModel(TableModel), so the listener is added only
	 * when the argument's static type is VirtualChannelTableModel.
	 */
	public void setModel(VirtualChannelTableModel model){
		super.setModel(model);
		((VirtualChannelTableModel) model).addTableModelListener(e ->{
			//check when a checkbox state changes
	        if(e.getType()==TableModelEvent.UPDATE){
	        	int row = e.getFirstRow();
	    		int col = e.getColumn();
	    		// This skips column 0 and also ALL_COLUMNS (-1), which whole-row updates report.
	    		if(col >0) {
	    			Boolean val = (Boolean) this.getValueAt(row, col);
	    			onCheckBoxChanged(row,col,val);
	    		}
	        }
		});
	}
	/**
	 * Changes the virtual channel's settings based on the clicked checkbox.
	 * @param row The clicked checkbox's row.
	 * @param col The clicked checkbox's column.
	 * @param val The checkbox's new state.
	 */
	private void onCheckBoxChanged(int row,int col,boolean val){
		VirtualChannelTableModel tableModel = (VirtualChannelTableModel) getModel();
		VirtualChannelModel model = tableModel.getConfiguration().getVirtualChannelModel();
		String selectedGroupName = model.getSelectedVirtualChannel().getName();
		// The same name guard as updateVirtualChannel keeps clicks from changing an unselected
		// virtual channel.
		if(!selectedGroupName.equals(tableModel.getName())) return;
		String boardName = tableModel.getBoardName(row);
		if(val){
			// col - 1 turns the column back into a channel index, so column 3 adds channel 2.
			model.getVirtualChannel(selectedGroupName).addDPPChannel(boardName, col - 1);
		}else {
			model.getVirtualChannel(selectedGroupName).removeDPPChannel(boardName, col - 1);
		}

	}
}
