package it.caen.compass.view.configuration;

import it.caen.compass.controller.LocaleController;
import it.caen.compass.model.Board;
import it.caen.compass.model.I18n;
import it.caen.compass.model.parameters.ParameterCategory;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Panel that displays the parameters of a parameter group. It holds a 
 * {@link BoardParameterTable table} with its header.
 */
public class BoardParameterPanel extends JScrollPane {

    private final BoardParameterTable table;
    private final JPanel panel;
    
    /**
     * Default Constructor. Builds children but needs a board instance to 
     * show data.
     * 
     * @param group Parameter group assigned to the panel.
     */
    public BoardParameterPanel(ParameterCategory group) {
        panel = new JPanel();
        table = new BoardParameterTable(group);
        if (LocaleController.fontName() != null) {
            final Font defTableHeaderFont = table.getTableHeader().getFont();
            table.getTableHeader().setFont(new Font(
                    LocaleController.fontName(),
                    defTableHeaderFont.getStyle(),
                    defTableHeaderFont.getSize()));
            final Font dedTableFont = table.getFont();
            table.setFont(new Font(
                    LocaleController.fontName(),
                    dedTableFont.getStyle(),
                    dedTableFont.getSize()));
        }
        init();
    }
    
    /**
     * Checks if the panel is empty.
     * 
     * @return True if it is empty.
     */
    public boolean isEmpty() {
        return table.getRowCount() == 0;
    }
    
    /**
     * Checks if the table is editable or not.
     * 
     * @return True if it is.
     */
    public boolean isEditable() {
        return table.isEditable();
    }

    /**
     * Sets if the table is editable or not.
     * 
     * @param editable New value.
     */
    public void setEditable(final boolean editable) {
        table.setEditable(editable);
    }

    /**
     * Getter of the inner board model.
     * 
     * @return The board.
     */
    public Board getBoard() {
        return table.getBoard();
    }

    /**
     * Setter of the inner board model.
     * 
     * @param board New value.
     */
    public void setBoard(final Board board) {
        table.setBoard(board);
    }
    
    /**
     * Getter of the panel's parameter group.
     * 
     * @return Group assigned to the panel.
     */
    public ParameterCategory getGroup() {
        return table.getCategory();
    }
    
    /**
     * Updates the table resources and the name of the panel from the group's localized text.
     */
    public void updateResources() {
        table.updateResources();
        updateName();
    }
    
    private void init() {
        panel.setLayout(new BorderLayout());
        panel.add(table.getTableHeader(), BorderLayout.NORTH);
        panel.add(table, BorderLayout.CENTER);

        getViewport().setView(panel);
        setBorder(BorderFactory.createEmptyBorder());
        updateName();
    }
    
    private void updateName() {
        final ParameterCategory group = getGroup();
        setName(I18n.getString("view.settings.group." + group.name()));
    }
    
}
