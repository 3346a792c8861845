/*
 * Builds a one-row status strip that mirrors model state: the application state text, the global
 * HV status, the project folder and a debug marker, plus a borderless button bound to the system
 * log action. Listeners registered in init push model changes into the labels, and the task, state
 * text, HV and folder handlers are also called once with the current value so the strip starts in
 * sync. While a modal task is current, the status label in grid cell 0 is swapped for a panel with
 * an indeterminate progress bar showing the same state text and a cancel button. The status
 * background follows whether error or warning application events are present, and label colours
 * are rederived whenever the look and feel changes.
 */
package it.caen.compass.view;

import it.caen.compass.CompassApp;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.GlobalHVStatus;
import it.caen.compass.model.I18n;
import it.caen.compass.model.events.ApplicationEvent;
import it.caen.compass.view.utils.ColorUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.nio.file.Path;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Panel showing a text, usually describing the application current state.
 * Additionally shows the potential warning/error levels in a different colour.
 *
 */
public class StatusBar extends JPanel {

	/**
	 * Holds jpbBusy and jbCancel, and takes the place of jlStatus in grid cell 0 only while a
	 * modal task is current.
	 */
	private final JPanel jpBusy;
	private final JProgressBar jpbBusy;
	private final JButton jbCancel;
	private final JLabel jlStatus;
	private final JButton jbEventViewer;
	private final JLabel jlDebug;
	private final JLabel jlCurrentPath;
	private final JLabel jlHVStatus;
	private final CompassView view;

	/**
	 * Fonts captured in init before any custom font is applied; updateFont falls back to them for
	 * a null name and borrows their style and size otherwise.
	 */
	private Font defFont;
	private Font defProgBarFont;
	private Font defButtonFont;

	/**
	 * Backgrounds used by the status and HV labels: green for HV OK, red for errors, yellow for
	 * warnings, gray as the neutral state.
	 */
	private static final Color STATUS_GREEN = new Color(207, 255, 218);
	private static final Color STATUS_RED = new Color(255, 207, 207);
	private static final Color STATUS_YELLOW = new Color(255, 255, 153);
	private static final Color STATUS_GRAY = new Color(245, 245, 245);

	public StatusBar(CompassView view) {
		this.view = view;
		jlStatus = new JLabel();
		jlHVStatus = new JLabel();
		jlDebug = new JLabel(I18n.getString("statusbar.debug"));
		jlCurrentPath = new JLabel();
		jbEventViewer = new JButton();
		jpBusy = new JPanel();
		jpbBusy = new JProgressBar();
		jbCancel = new JButton();
		// The components must exist before init, which reads their default fonts and places them
		// in the layout.
		init();
	}

	public void setDebug(boolean debug) {
		jlDebug.setVisible(debug);
	}

	private void init() {
		setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 0));

		setLayout(new GridBagLayout());

		// Label font is the panel font enlarged by 4 points, so a 12 pt panel font gives 16 pt
		// labels.
		defFont = getFont().deriveFont(getFont().getSize() + 4f);
		defProgBarFont = jpbBusy.getFont();
		defButtonFont = jbCancel.getFont();
		// Init labels style and properties
		initLabel(jlStatus, defFont);
		initLabel(jlHVStatus, defFont);
		initLabel(jlCurrentPath, defFont);
		initLabel(jlDebug, defFont);

		jlStatus.setHorizontalTextPosition(JLabel.LEFT);
		jlStatus.setMinimumSize(new Dimension(300, 32));
		jlStatus.setPreferredSize(new Dimension(500, 32));

		jlHVStatus.setHorizontalTextPosition(JLabel.LEFT);
		jlHVStatus.setMinimumSize(new Dimension(300, 32));
		jlHVStatus.setPreferredSize(new Dimension(500, 32));

		jlCurrentPath.setPreferredSize(new Dimension(Short.MAX_VALUE, 32));
		jlDebug.setPreferredSize(new Dimension(200, 32));
		// Buttons settings
		jbEventViewer.setMinimumSize(new Dimension(36, 36));
		jbEventViewer.setMaximumSize(new Dimension(Short.MAX_VALUE, 36));
		jbEventViewer.setPreferredSize(new Dimension(36, 36));
		jbEventViewer.setBorderPainted(false);
		jbEventViewer.setBorder(null);
		jbEventViewer.setMargin(new Insets(0, 0, 0, 0));
		jbEventViewer.setContentAreaFilled(false);
		jbEventViewer.setFocusPainted(false);
		// Busy sub-panel settings
		jpbBusy.setIndeterminate(true);

		jpBusy.setMinimumSize(new Dimension(300, 32));
		jpBusy.setPreferredSize(new Dimension(500, 32));
		jbCancel.setText(I18n.getString("view.generic.cancel"));

		// Must precede the onCurrentTaskChange call below, whose hideBusyPanel re-adds jlStatus;
		// re-adding a component already in this container moves it rather than duplicating it.
		addComponents();

		jbEventViewer.setAction(view.getActionManager().getAction(ActionManager.ActionKey.SYSTEM_LOG_STATUSBAR));

		// A null new value means no current task and restores the plain status label.
		view.getModel().getTaskManager().addPropertyChangeListener("currentTask", e -> {
			onCurrentTaskChange((Task) e.getNewValue());
		});

		onCurrentTaskChange(view.getModel().getTaskManager().getCurrentTask());

		view.getModel().getStateModel().addPropertyChangeListener("stateText",
				event -> onStateTextChange((String) event.getNewValue()));

		onStateTextChange(view.getModel().getStateModel().getStateText());

		// Both events recompute the colour from the overall level presence rather than from the
		// single event that fired.
		view.getModel().getApplicationEventModel().addPropertyChangeListener("lastEvent2", evt -> updateStatusColor());

		view.getModel().getApplicationEventModel().addPropertyChangeListener("clear", evt -> updateStatusColor());

		view.getModel().addPropertyChangeListener("globalHVStatus",
				event -> onGlobalHVStatusChange((GlobalHVStatus) event.getNewValue()));

		onGlobalHVStatusChange(view.getModel().getGlobalHVStastus());

		view.getModel().addPropertyChangeListener("projectFolder",
				event -> onProjectFolderChange((Path) event.getNewValue()));

		onProjectFolderChange(view.getModel().getProjectFolder());

		jlDebug.setVisible(view.getModel().isDebug());

		// Only the lookAndFeel property triggers a recolour; every other UIManager property change
		// falls through the switch.
		UIManager.addPropertyChangeListener(e -> {
			switch (e.getPropertyName()) {
			case "lookAndFeel":
				updateLookAndFeel();
			}
		});

		updateLookAndFeel();

		// Add cancel task listener
		jbCancel.addActionListener(e -> view.getModel().getTaskManager().cancelCurrentTask());
	}

	/**
	 * Add components to layout
	 */
	private void addComponents() {

		// The busy panel is assembled here but stays off-screen until showBusyPanel places it.
		addComponentsBusyPanel();

		GridBagConstraints gbc = createConstraints();

		// One row: status (0) and path (2) share spare width at 0.5 each, while HV (1), debug (3)
		// and the button (4) get none.
		gbc.gridy = 0;
		// Add status label
		gbc.gridx = 0;
		gbc.weightx = 0.5;
		add(jlStatus, gbc);
		// Add status HV
		gbc.gridx = 1;
		gbc.weightx = 0;
		// The reused constraints keep this inset, so columns 1 to 4 each get a 5-pixel left gap
		// while column 0 has none.
		gbc.insets = new Insets(0, 5, 0, 0);
		add(jlHVStatus, gbc);
		// Add status current path
		gbc.gridx = 2;
		gbc.weightx = 0.5;
		add(jlCurrentPath, gbc);
		// Add status debug
		gbc.gridx = 3;
		gbc.weightx = 0;
		add(jlDebug, gbc);
		// Add event viewer button
		gbc.gridx = 4;
		add(jbEventViewer, gbc);
	}

	private void onProjectFolderChange(Path path) {

		// A null folder shows the localized fallback text; any other path is shown resolved to
		// absolute form.
		if (path == null) {
			jlCurrentPath.setText(
					I18n.getString("statusbar.nofile.text", "No configuration file has been loaded yet"));
			return;
		}

		jlCurrentPath.setText(path.toAbsolutePath().toString());

	}

	private void onStateTextChange(String txt) {
		jlStatus.setText(txt);
		// The text goes to both the label and the progress bar so whichever occupies cell 0 shows
		// it; for null or empty text the bar is drawn without a string.
		jpbBusy.setString(txt);
		jpbBusy.setStringPainted(txt != null && !txt.isEmpty());
	}

	private void onGlobalHVStatusChange(GlobalHVStatus hvstatus) {

		// MISSING hides the label before it is updated; every other value shows it only after text
		// and colour are set.
		if (hvstatus == GlobalHVStatus.MISSING) {
			jlHVStatus.setVisible(false);
		}
		jlHVStatus.setText(I18n.getString("hv.status.name", null, hvstatus.getDescription()));
		// ERROR maps to red and OK to green; any other value, MISSING included, gets gray.
		switch (hvstatus) {
		case ERROR:
			jlHVStatus.setBackground(STATUS_RED);
			break;
		case OK:
			jlHVStatus.setBackground(STATUS_GREEN);
			break;
		default:
			jlHVStatus.setBackground(STATUS_GRAY);
			break;
		}
		if (hvstatus != GlobalHVStatus.MISSING) {
			jlHVStatus.setVisible(true);
		}
	}

	private Border createBorder(Color color) {
		// Line border 5% darker than the given colour, then 5 pixels of padding on every side.
		return BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(ColorUtils.getDarker(color, 0.05f)),
				BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}

	private void updateLookAndFeel() {
		SwingUtilities.invokeLater(() -> {

			// On a dark background colours are brightened, on a light one darkened: labels shift
			// 5% and borders 10%, and the status and HV labels are set back to STATUS_GRAY.
			Color bg = getBackground();
			Color labelColor = ColorUtils.isDark(bg) ? ColorUtils.getBrighter(bg, 0.05f)
					: ColorUtils.getDarker(bg, 0.05f);
			Color borderColor = ColorUtils.isDark(bg) ? ColorUtils.getBrighter(bg, 0.1f)
					: ColorUtils.getDarker(bg, 0.1f);

			updateLabelColor(jlDebug, labelColor, borderColor);
			updateLabelColor(jlCurrentPath, labelColor, borderColor);
			updateLabelColor(jlStatus, STATUS_GRAY, borderColor);
			updateLabelColor(jlHVStatus, STATUS_GRAY, borderColor);

		});
	}

	private void updateLabelColor(JLabel label, Color color, Color border) {
		label.setForeground(ColorUtils.contrast(color));
		label.setBackground(color);
		label.setBorder(createBorder(border));
	}

	private JLabel initLabel(JLabel label, Font font) {
		label.setFont(font);
		// JLabel is not opaque by default, so without this the backgrounds set elsewhere would not
		// be painted.
		label.setOpaque(true);
		return label;
	}

	private void onCurrentTaskChange(Task task) {
		// Only a modal task shows the busy panel, with cancel enabled only when the task is
		// cancellable; null and non-modal tasks keep the status label.
		if (task == null) {
			hideBusyPanel();
		}
		else if (!task.isModal()) {
			hideBusyPanel();
		}
		else {
			jbCancel.setEnabled(task.isCancellable());
			showBusyPanel();
		}
		// Needed because components were removed and added after the container was laid out.
		revalidate();
		repaint();
	}

	/**
	 * Show busy panel
	 */
	private void showBusyPanel() {
		remove(jlStatus);
		// Constraints match those used for jlStatus in addComponents (cell 0, weight 0.5, no
		// insets), so the swap leaves the rest of the row unchanged.
		GridBagConstraints gbc = createConstraints();
		gbc.weightx = 0.5;
		gbc.gridy = 0;
		gbc.gridx = 0;
		add(jpBusy, gbc);
	}

	/**
	 * Hide busy panel
	 */
	private void hideBusyPanel() {
		remove(jpBusy);
		GridBagConstraints gbc = createConstraints();
		gbc.weightx = 0.5;
		gbc.gridy = 0;
		gbc.gridx = 0;
		add(jlStatus, gbc);
	}

	/**
	 * Add components to busy panel
	 */
	private void addComponentsBusyPanel() {
		jpBusy.setLayout(new BorderLayout());
		jpBusy.add(jpbBusy, BorderLayout.CENTER);
		jpBusy.add(jbCancel, BorderLayout.EAST);
	}

	/**
	 * Create Gridbag constraints
	 */
	private GridBagConstraints createConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		// BOTH makes each component fill its whole cell, so label backgrounds span the full row
		// height.
		gbc.fill = GridBagConstraints.BOTH;
		return gbc;
	}

	/**
	 * Update Status color
	 */
	private void updateStatusColor() {
		// An error takes precedence over a warning; with neither present the label returns to
		// gray.
		if (view.getModel().getApplicationEventModel().getLevelPresence(ApplicationEvent.Level.ERROR).get()) {
			jlStatus.setBackground(STATUS_RED);
		} else if (view.getModel().getApplicationEventModel().getLevelPresence(ApplicationEvent.Level.WARNING).get()) {
			jlStatus.setBackground(STATUS_YELLOW);
		} else {
			jlStatus.setBackground(STATUS_GRAY);
		}
	}

	public void updateLocale() {
		// Has the controller recompute the state text for the current state in the new language
		// before it is pushed to the label and progress bar.
		CompassApp.getInstance().getController()
				.setStateText((ApplicationState) view.getModel().getStateModel().getCurrentState());
		onStateTextChange(view.getModel().getStateModel().getStateText());
		onProjectFolderChange(view.getModel().getProjectFolder());
		jlDebug.setText(I18n.getString("statusbar.debug"));
		jbCancel.setText(I18n.getString("view.generic.cancel"));
	}

	public void updateFont(String fontName) {
		Font font;
		Font progBarFont;
		Font buttonFont;
		// A null name restores the captured defaults; otherwise only the family changes, so a 16
		// pt plain default becomes a 16 pt plain font of the named family.
		if (fontName == null) {
			font = defFont;
			progBarFont = defProgBarFont;
			buttonFont = defButtonFont;
		} else {
			font = new Font(fontName, defFont.getStyle(), defFont.getSize());
			progBarFont = new Font(fontName, defProgBarFont.getStyle(), defProgBarFont.getSize());
			buttonFont = new Font(fontName, defButtonFont.getStyle(), defButtonFont.getSize());
		}
		jlStatus.setFont(font);
		jlHVStatus.setFont(font);
		jlCurrentPath.setFont(font);
		jlDebug.setFont(font);


		jpbBusy.setFont(progBarFont);
		jbCancel.setFont(buttonFont);

	}

}
