package it.caen.compass.view.configuration;

import it.caen.compass.model.Board;
import it.caen.compass.model.ModelPropertyListener;
import it.caen.compass.view.CompassView;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

/**
 * The current board panel. It is a container holding the property panel and the settings panel
 * of the selected board, and passes the board to them when it changes.
 */
public class BoardPanel extends AbstractBoardPanel {
    
    /**
     * The board property panel.
     */
    private final BoardPropertyPanel propertyPanel;
    private final BoardSettingsPanel settingsPanel;
    
	/**
	 * Default Constructor. It builds off all panel child 
	 * @param view the associated view 
	 */
	public BoardPanel(CompassView view) {
	    propertyPanel = new BoardPropertyPanel(view);
	    settingsPanel = new BoardSettingsPanel(view);
	    init();
	}
	
	@Override
	protected void onBoardChange(Board old, Board board) {
	    super.onBoardChange(old, board);
	    propertyPanel.setBoard(board);
	    settingsPanel.setBoard(board);
	}
	
	@Override
    protected List<ModelPropertyListener> createListeners(Board b) {
	    List<ModelPropertyListener> listeners = new ArrayList<>();
	    return listeners;
    }

    private void init() {
	    addComponents();
	}
	
	private void addComponents() {
	    setLayout(new GridBagLayout());
	    final GridBagConstraints gbc = new GridBagConstraints();
	    gbc.fill = GridBagConstraints.BOTH;
	    gbc.insets = new Insets(0, 0, 0, 0);
	    gbc.gridx = 0;
	    gbc.gridy = GridBagConstraints.RELATIVE;
	    gbc.weightx = 1;
	    gbc.weighty = 0;
	    add(propertyPanel, gbc);
	    gbc.weighty = 1;
	    gbc.insets = new Insets(5, 0, 0, 0);
	    add(settingsPanel, gbc);
	}
	
}
