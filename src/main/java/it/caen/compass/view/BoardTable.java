/*
 * JTable base for board views whose model must be a BoardTableModel; the board accessors delegate
 * to that model.
 */
package it.caen.compass.view;

import it.caen.compass.model.Board;
import it.caen.compass.view.utils.TableBuilder;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public abstract class BoardTable extends JTable implements BoardComponent {

    public BoardTable(TableModel dm) {
        super(dm);
        TableBuilder tbc  = new TableBuilder(this);
        tbc.setDefaults().
                setDefaults(String.class).
                setDefaults(Double.class);
    }

    public BoardTableModel getBoardTableModel() {
        // Throws ClassCastException if the current model is not a BoardTableModel, for example
        // after setModel with a plain TableModel.
        return (BoardTableModel)getModel();
    }

    @Override
    public Board getBoard() {
        return getBoardTableModel().getBoard();
    }

    @Override
    public void setBoard(Board board) {
        getBoardTableModel().setBoard(board);
    }
}
