/*
 * Supplies the inherited tab panel with settings content: a board panel bound to the given board.
 */
package it.caen.compass.view.configuration;

import it.caen.compass.model.Board;
import it.caen.compass.view.BoardTabsPanel;
import it.caen.compass.view.CompassView;

public class SettingsPanel extends BoardTabsPanel {

	public SettingsPanel(CompassView view) {
		// Each factory call builds a new BoardPanel on the shared view, then sets its board.
		super((Board board) -> {
			BoardPanel p = new BoardPanel(view);
			p.setBoard(board);
			return p;
		});
	}

}
