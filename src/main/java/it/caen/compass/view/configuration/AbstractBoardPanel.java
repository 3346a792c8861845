package it.caen.compass.view.configuration;

import it.caen.compass.model.Board;
import it.caen.compass.model.ModelPropertyListener;
import it.caen.compass.view.BoardComponent;

import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JPanel;

/**
 * A JPanel which updates is content (and its tree of children) when a board has change.
 */
public abstract class AbstractBoardPanel extends JPanel implements BoardComponent {
	
	/** The board change listener. */
    private final PropertyChangeListener boardListener = e -> 
        onBoardChange((Board) e.getOldValue(), (Board) e.getNewValue());

    /** The listeners registered on the current board. */
    private List<ModelPropertyListener> listeners;
    
    /** The current board. */
	private Board board;
    
	/**
	 * Instantiates an abstract panel.
	 */
	public AbstractBoardPanel() {
		init();
	}
	
	/**
	 * Creates the listeners in a factory style way.
	 * @param b the board being edited
	 * @return the list of listeners
	 */
	protected abstract List<ModelPropertyListener> createListeners(Board b);

    
	@Override
	public Board getBoard() {
		return board;
	}
	
	/**
	 * Sets the current board instance.
	 * @param board the board instance, null is a valid value
	 */
	@Override
	public void setBoard(final Board board) {
	    final Board old = getBoard();
		this.board = board;
		firePropertyChange("board", old, board);
	}

    /**
     * When a board has change it remove the old listeners and add the news listeners. 
     * @param old the previous board
     * @param board the new board
     */
	protected void onBoardChange(Board old, Board board) {
        removeListener();
        addListeners(board);
    }
	
    private void addListeners(final Board board) {
		if (board == null) {
			return;
		}
		
		listeners = createListeners(board);
		for (ModelPropertyListener listener : listeners) {
			listener.add();
		}
	}
    
    private void removeListener() {
		if (listeners == null || listeners.isEmpty()) {
			return;
		}
		
		for (ModelPropertyListener listener : listeners) {
			listener.remove();
		}
		listeners.clear();
		listeners = null;
	}

    private void init() {
        addPropertyChangeListener("board", boardListener);
    }
    
    
}
