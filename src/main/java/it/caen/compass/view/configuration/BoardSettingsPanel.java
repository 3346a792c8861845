package it.caen.compass.view.configuration;

import it.caen.compass.model.Board;
import it.caen.compass.model.ModelPropertyListener;
import it.caen.compass.model.parameters.ParameterCategory;
import it.caen.compass.view.CompassView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

/**
 * Shows the parameters of the selected board, one tab ({@link BoardParameterPanel}) per
 * {@link ParameterCategory} the board has parameters in. Whether a cell can be edited in the
 * current application state is decided per parameter by the table model.
 */
public class BoardSettingsPanel extends AbstractBoardPanel {

    private final List<BoardParameterPanel> panels = new ArrayList<>();
    private final JTabbedPane jtpCategories = new JTabbedPane();

    public BoardSettingsPanel(CompassView view) {
        super();
        setLayout(new BorderLayout());
        add(jtpCategories, BorderLayout.CENTER);
        for (ParameterCategory category : ParameterCategory.values()) {
            BoardParameterPanel panel = new BoardParameterPanel(category);
            panel.setEditable(true);
            panels.add(panel);
        }
        view.getModel().getStateModel().addCurrentStateListener(e -> updateTabs());
    }

    @Override
    protected void onBoardChange(Board old, Board board) {
        panels.forEach(p -> p.setBoard(board));
        super.onBoardChange(old, board);
        updateTabs();
    }

    @Override
    protected List<ModelPropertyListener> createListeners(Board b) {
        return List.of(new ModelPropertyListener<Board>(b, Board.PROP_SUPPORTEDPARAMETERS) {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                updateTabs();
            }
        });
    }

    /**
     * Shows the tabs of the categories that hold parameters, keeping the selected one.
     */
    private void updateTabs() {
        Component selected = jtpCategories.getSelectedComponent();
        jtpCategories.removeAll();
        for (BoardParameterPanel panel : panels) {
            if (!panel.isEmpty()) {
                jtpCategories.addTab(panel.getName(), panel);
            }
        }
        if (selected != null && jtpCategories.indexOfComponent(selected) >= 0) {
            jtpCategories.setSelectedComponent(selected);
        }
    }
}
