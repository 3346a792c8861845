/*
 * Builds the main toolbar: nine push buttons and one toggle, each with a font 4 points larger than
 * the toolbar default, arranged in separator-split groups and bound to actions from the view's
 * ActionManager so their behaviour and enabled state come from the shared action. The plot toggle
 * follows the plotter model's plotterVisible property and starts selected.
 */
package it.caen.compass.view;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class ToolBar extends JToolBar {
	private final JButton jbNew;
	private final JButton jbOpen;
	private final JButton jbClose;
	private final JButton jbSave;
	private final JButton jbSaveAs;
	private final JButton jbSaveConfigAs;
	private final JButton jbLoadConfig;
	private final JButton jbAddBoard;
	private final JButton jbScan;
	private final JToggleButton jtbPlot;
	private final CompassView view;

	public ToolBar(CompassView view) {
		this.view = view;

		Font font = getFont().deriveFont(getFont().getSize() + 4f);

		jbNew = createButton(font);
		jbOpen = createButton(font);
		jbClose = createButton(font);
		jbSave = createButton(font);
		jbSaveAs = createButton(font);
		jbSaveConfigAs = createButton(font);
		jbLoadConfig = createButton(font);
		jbAddBoard = createButton(font);
		jbScan = createButton(font);

		jtbPlot = createToggleButton(font);

		init();
	}

	private void init() {
		// Groups are new and open; close, save and save as; configuration file save as and load;
		// add board and scan; then the plot toggle.
		add(jbNew);
		add(jbOpen);
		add(new Separator());
		add(jbClose);
		add(jbSave);
		add(jbSaveAs);
		add(new Separator());
		add(jbSaveConfigAs);
		add(jbLoadConfig);

		add(new Separator());
		add(jbAddBoard);
		add(jbScan);

		add(new Separator());
		add(jtbPlot);
		// setAction configures each button from the action's properties, so name and enabled state
		// come from the ActionManager entry.
		jbNew.setAction(view.getActionManager().getAction(ActionManager.ActionKey.CONFIGURATION_NEW));
		jbOpen.setAction(view.getActionManager().getAction(ActionManager.ActionKey.CONFIGURATION_LOAD));
		jbClose.setAction(view.getActionManager().getAction(ActionManager.ActionKey.CONFIGURATION_CLOSE));
		jbSave.setAction(view.getActionManager().getAction(ActionManager.ActionKey.CONFIGURATION_SAVE));
		jbSaveAs.setAction(view.getActionManager().getAction(ActionManager.ActionKey.CONFIGURATION_SAVEAS));
		jbSaveConfigAs.setAction(view.getActionManager().getAction(ActionManager.ActionKey.CONFIGFILE_SAVEAS));
		jbLoadConfig.setAction(view.getActionManager().getAction(ActionManager.ActionKey.CONFIGFILE_LOAD));
		jbAddBoard.setAction(view.getActionManager().getAction(ActionManager.ActionKey.ADD_BOARD));
		jbScan.setAction(view.getActionManager().getAction(ActionManager.ActionKey.SCAN));
		jtbPlot.setAction(view.getActionManager().getAction(ActionManager.ActionKey.PLOT_VISIBILITY));

		// Hiding the action text keeps the buttons from showing the action names.
		jbNew.setHideActionText(true);
		jbOpen.setHideActionText(true);
		jbClose.setHideActionText(true);
		jbSave.setHideActionText(true);
		jbSaveAs.setHideActionText(true);
		jbSaveConfigAs.setHideActionText(true);
		jbLoadConfig.setHideActionText(true);

		jtbPlot.setHideActionText(true);
		jbAddBoard.setHideActionText(true);
		jbScan.setHideActionText(true);

		// The new value is unboxed to boolean, keeping the toggle's selection in step with the
		// plotter's visibility when the model changes it.
		view.getModel().getPlotterModel().addPropertyChangeListener("plotterVisible", evt -> {
			boolean visible = (Boolean) evt.getNewValue();
			jtbPlot.setSelected(visible);
		});
		// Starts selected regardless of the model until the first plotterVisible event arrives.
		jtbPlot.setSelected(true);
	}

	private JButton createButton(Font font) {
		JButton button = new JButton();
		// Push buttons do not paint their own background and have no focus ring; the toggle button
		// gets neither setting.
		button.setOpaque(false);
		button.setFocusPainted(false);
		button.setFont(font);
		return button;
	}

	private JToggleButton createToggleButton(Font font) {
		JToggleButton button = new JToggleButton();
		button.setFont(font);
		return button;
	}
}
