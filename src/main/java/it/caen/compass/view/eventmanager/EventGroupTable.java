package it.caen.compass.view.eventmanager;

import it.caen.compass.model.Configuration;
import it.caen.compass.model.EventGroupModel;
import it.caen.compass.model.VirtualChannelModel;
import it.caen.compass.model.eventbuilding.EventGroup;
import it.caen.compass.model.eventbuilding.EventGroupTableModel;
import it.caen.compass.model.eventbuilding.EventMember;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;

/**
 * Custom table of checkboxes showing which channels belong to an event group.
 */

public class EventGroupTable extends JTable{
	Configuration config;
	/**
	 * Default constructor
	 */
	public EventGroupTable(){
		super();
		setRowHeight(30);
		// config stays null until setModel(EventGroupTableModel) runs; both update paths
		// dereference it.
		config = null;
	}
	/**
	 * Overloaded constructor.
	 * @param tabModel {@link EventGroupTableModel} model to use. 
	 */
	public EventGroupTable(EventGroupTableModel tabModel){
		super(tabModel);
		// The superclass constructor calls JTable.setModel(TableModel), not this overload, so this
		// call is what sets config and registers the checkbox listener.
		setModel(tabModel);
	}
	/**
	 * Updates the table depending on the checkboxes listed in the group.
	 */
	public void updateEventGroup(){
		EventGroupTableModel tableModel = (EventGroupTableModel) getModel();
		EventGroupModel model = config.getEventGroupModel();
		EventGroup group = model.getEventGroup(tableModel.getName());
		for(int row = 0; row < tableModel.getRowCount(); row++) {
	      	// Checkbox columns start at 1, so channel n is shown in column n + 1.
	      	for(int channel = 0; channel < tableModel.getColumnCount()-1; channel++) {
	      		boolean found = false;
	      		for(EventMember member : group){
	      			String board = tableModel.getBoardName(row);
	      			if(member.equals(new EventMember(board,channel, tableModel.isVirtual()))){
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
		tableModel.fireTableDataChanged();
	}

	/** {@inheritDoc} */
	@Override
	public void setName(String name) {
		super.setName(name);
		// The group is looked up by the model's name, so the model's name is kept equal to the
		// table's.
		if(getModel() instanceof EventGroupTableModel) {
			((EventGroupTableModel) getModel()).setName(name);
		}
	}
	/**
	 * Overloaded method: adds listeners to the new model.
	 * @param model
	 */
	public void setModel(EventGroupTableModel model){
		super.setModel(model);
		config = model.getConfiguration();
		model.addTableModelListener(e ->{
	        if(e.getType()==TableModelEvent.UPDATE){
	        	int row = e.getFirstRow();
	    		int col = e.getColumn();
	    		// Column 0 is not a checkbox. fireTableDataChanged sends an UPDATE whose column is
	    		// ALL_COLUMNS (-1), so this also keeps bulk refreshes from calling
	    		// onCheckBoxChanged.
	    		if(col >0) {
	    			Boolean val = (Boolean) model.getValueAt(row, col);
	    			onCheckBoxChanged(row,col,val);
	    		}
	        }
		});
	}
		/**
	 * Changes the group's settings based on the clicked checkbox.
	 * @param row The clicked checkbox's row.
	 * @param col The clicked checkbox's column.
	 * @param val The checkbox's new state.
	 */
	private void onCheckBoxChanged(int row,int col,boolean val){
		EventGroupTableModel tableModel = (EventGroupTableModel) getModel();
		EventGroupModel model = config.getEventGroupModel();
		String selectedGroupName = tableModel.getName();
		if(!selectedGroupName.equals(tableModel.getName()))return;
		if(tableModel.isVirtual()){
			String virtualName = tableModel.getColumnName(col);
			VirtualChannelModel virtualModel = model.getConfiguration().getVirtualChannelModel();
			// In virtual mode the channel comes from the column name, and the row is not used.
			int channel = virtualModel.getVirtualChannel(virtualName).getGlobalIndex();
			if(val){
				model.getEventGroup(selectedGroupName).addVirtualChannel(channel);
			} else{
				model.getEventGroup(selectedGroupName).removeVirtualChannel(channel);
			}
		} else {
			String boardName = tableModel.getBoardName(row);
			if(val){
				// Converts the column back to a channel index, e.g. column 3 is channel 2.
				model.getEventGroup(selectedGroupName).addDPPChannel(boardName, col - 1);
			}else {
				model.getEventGroup(selectedGroupName).removeDPPChannel(boardName, col - 1);
			}
		}

	}

}
