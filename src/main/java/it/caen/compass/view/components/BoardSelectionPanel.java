package it.caen.compass.view.components;

import it.caen.compass.model.Board;
import it.caen.compass.model.I18n;
import it.caen.compass.view.utils.GridBagUtility;

import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * {@link JPanel} implementation that allows user to select a {@link Board} instance from a given list.
 * The panel has a label (localized) and a drop down list containing the boards to choose.
 */
public class BoardSelectionPanel extends JPanel {
    

    public static final String PROP_SELECTEDBOARD = "selectedBoard";


    private final Board[] boards;
    
    private Board selectedBoard = null;
    
    private final JComboBox cbBoards;
    private final JLabel jlBoards;
    
    
    /**
     * Creates a new {@link BoardSelectionPanel} instance. The specified {@link List} is converted into a temporary array.
     * @see #BoardSelectionPanel(Board[]) 
     * @param boards 
     */
    public BoardSelectionPanel(List<Board> boards) {
        this(boards.toArray(new Board[boards.size()]));
    }
    
    /**
     * Creates a new {@link BoardSelectionPanel} instance.
     * @param boards 
     */
    public BoardSelectionPanel(Board[] boards) {
        this.boards = boards;
        cbBoards = new JComboBox();
        jlBoards = new JLabel();
        
        init();
    }
    
    
    public Board getSelectedBoard() {
        return selectedBoard;
    }
    
    public void setSelectedBoard(Board board) {
        Board old = selectedBoard;
        selectedBoard = board;
        firePropertyChange(PROP_SELECTEDBOARD, old, board);
    }
    
    
    private void init() {
        jlBoards.setText(I18n.getString("view.select.board.label", "Select a board:"));
        
        cbBoards.addActionListener(event -> {
            int index = cbBoards.getSelectedIndex();
            if(index == -1) {
                setSelectedBoard(null);
                return;
            }
            
            setSelectedBoard(boards[index]);
        });
        
        for(Board board : boards) {
            cbBoards.addItem(board.getId());
        }

        setLayout(new GridBagLayout());
        
        new GridBagUtility(this)
            .fillHorizontal()
            .maxColumns(2)
            .horizontalWeight(.0).add(jlBoards)
            .horizontalWeight(1.).add(cbBoards);
    }

}
