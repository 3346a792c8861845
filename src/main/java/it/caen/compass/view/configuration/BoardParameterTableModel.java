/*
 * Presents the visible parameters of one category of a board as a Swing table. Rows are parameter
 * descriptors. The columns are the parameter name, then a board-wide "all" value, then one column
 * per VGA or else one per group followed by one per channel. setBoard detaches the old listeners,
 * rebuilds and sorts the rows, and attaches property listeners on the offline model, the board and
 * each element; these turn model changes into structure, data or single-cell events. Reads and
 * writes map a column to a ParameterValueModel and key it by parameter id, while per-cell
 * editability is delegated to ParameterEditableStatusController.
 */
package it.caen.compass.view.configuration;

import it.caen.compass.CompassApp;
import it.caen.compass.controller.BoardController;
import it.caen.compass.controller.configuration.ParameterEditableStatusController;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.Group;
import it.caen.compass.model.I18n;
import it.caen.compass.model.ModelPropertyListener;
import it.caen.compass.model.ParameterValueModel;
import it.caen.compass.model.Vga;
import it.caen.compass.model.parameters.ParameterCategory;
import it.caen.compass.model.parameters.ParameterDescriptor;

import java.beans.PropertyChangeEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.table.AbstractTableModel;

public class BoardParameterTableModel extends AbstractTableModel {

	private final static Logger LOG = Logger.getLogger(BoardParameterTableModel.class.getName());

	/**
	 * The fixed leading columns are the name and "all" columns, so an element's index is the
	 * column minus this value.
	 */
	public final static int N_DEFAULT_COLUMNS = 2;

	private final String[] defaultColumnNames = new String[N_DEFAULT_COLUMNS];

	private Board board;
	private final ParameterCategory category;
	private ParameterDescriptor[] parameters;
	/**
	 * Format patterns for header names used when an element has no label, filled with the
	 * zero-based element index.
	 */
	private String channelNamePattern;
	private String groupNamePattern;
	private String vgaNamePattern;

	// editable
	private boolean editable;

	/**
	 * Until setBoard is called the board is null, so the table shows zero rows and two columns.
	 */
	public BoardParameterTableModel(ParameterCategory category){
		if (category == null) {
			throw new NullPointerException();
		}

		this.category = category;

		channelNamePattern = "CH%d";
		groupNamePattern = "GR%d";
		vgaNamePattern = "VGA%d";

		// default editable
		editable = false;

		// Fills the two fixed header names; the data-change event it fires reaches no listener at
		// this point.
		updateResources();
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Final because the constructor calls it; calling it again later refreshes the header texts
	 * from I18n.
	 */
	public final void updateResources() {
		defaultColumnNames[0] = I18n.getString("channel.configuration.panel.parameter.name");
		defaultColumnNames[1] = I18n.getString("channel.configuration.panel.all.name");
		fireTableDataChanged();
	}

	public ParameterCategory getCategory() {
		return category;
	}

	public Board getBoard() {
		return board;
	}

	/**
	 * Passing null detaches all listeners and empties the rows.
	 */
	public void setBoard(Board board) {
		this.board = board;
		onBoardChange();
	}

	public ParameterDescriptor[] getParameters() {
		return parameters;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return String.class;
	}

	@Override
	public int getRowCount() {
		return parameters == null ? 0 : parameters.length;
	}

	@Override
	public int getColumnCount() {
		// Starts from the two fixed columns, matching N_DEFAULT_COLUMNS.
		int count = 2;
		if (getBoard() == null) {
			return count;
		}

		// Example: a board with 2 groups and 8 channels gives 2 + 8 + 2 = 12 columns.
		switch (getCategory()) {
			case VGA:
				count += getBoard().getVgaCount();
				break;
			default:
				count += getBoard().getChannelCount() + getBoard().getGroupCount();
		}

		return count;
	}

	@Override
	public String getColumnName(int column) {
		if (column < N_DEFAULT_COLUMNS) {
			if (column == 1) {
				// The "all" header is blanked for a board with no channels.
				if (board != null && board.getChannelCount() == 0) {
					return "";
				}
			}
			return defaultColumnNames[column];
		}

		if (board == null) {
			return "";
		}

		switch (category) {
			case VGA:
				// Example: column 3 gives index 1, formatted as "VGA1".
				int vgaIndex = column - N_DEFAULT_COLUMNS;
				return String.format(vgaNamePattern, vgaIndex);
			default:
				// Group columns come before channel columns: with 2 groups, columns 2 and 3 are
				// groups and column 4 is channel 0.
				if (column < N_DEFAULT_COLUMNS + board.getGroupCount()) {
					int groupIndex = column - N_DEFAULT_COLUMNS;

					Group g = board.getGroup(groupIndex);
					// A non-empty SW_PARAMETER_CH_LABEL value replaces the default name; the cast
					// requires that value to be a String.
					String label = (String) g.getValue("SW_PARAMETER_CH_LABEL");
					if (label != null && !label.isEmpty()) {
						return label;
					}

					return String.format(groupNamePattern, groupIndex);
				}

				int channelIndex = column - N_DEFAULT_COLUMNS - board.getGroupCount();
				Channel channel = board.getChannel(channelIndex);

				String label = (String) channel.getValue("SW_PARAMETER_CH_LABEL");
				if (label != null && !label.isEmpty()) {
					return label;
				}

				return String.format(channelNamePattern, channelIndex);
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (!editable) {
			return false;
		}

		if (board == null) {
			return false;
		}

		if (columnIndex == 0) {
			// parameter name column
			return false;
		}

		ParameterDescriptor p = parameters[rowIndex];

		ParameterEditableStatusController c;
		switch (category) {
			case VGA:
				if (columnIndex == 1) {
					// 'all' column
					c = new ParameterEditableStatusController(p, board);
				} else {
					List<Vga> vgaList = board.getVgaList();
					// Without the element list no per-element controller can be built, so the cell
					// stays read-only.
					if(vgaList == null){
						return false;
					}
					c = new ParameterEditableStatusController(p, board, vgaList.get(columnIndex - N_DEFAULT_COLUMNS));
				}
				break;
			default:
				if (columnIndex == 1) {
					// 'all' column
					c = new ParameterEditableStatusController(p, board);
				} else if (columnIndex >= N_DEFAULT_COLUMNS && columnIndex < N_DEFAULT_COLUMNS + board.getGroupCount()) {
					List<Group> groupList = board.getGroupList();
					if(groupList == null){
						return false;
					}
					c = new ParameterEditableStatusController(p, board, groupList.get(columnIndex - N_DEFAULT_COLUMNS));
				} else {
					List<Channel> channelList = board.getChannelList();
					if(channelList == null){
						return false;
					}
					c = new ParameterEditableStatusController(p, board, channelList.get(columnIndex - N_DEFAULT_COLUMNS - board.getGroupCount()));
				}
		}

		// Any exception from the controller is logged and the cell is treated as not editable.
		try {
			return c.call();
		} catch (Exception ex) {
			LOG.log(Level.WARNING, "Error in cell editable state", ex);
			return false;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (board == null || parameters == null) {
			LOG.warning("getting value from a null model");
			return null;
		}

		ParameterDescriptor p = parameters[rowIndex];
		if (columnIndex == 0) {
			return p.getLocalizedName();
		}

		// Column 1 resolves to the board itself, so the "all" column shows board-level values.
		ParameterValueModel model = getParameterValueModelAtColumn(columnIndex);
		return model.getValue(p.getId());
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (getBoard() == null || parameters == null) {
			LOG.warning("Setting value to a null model");
			return;
		}

		ParameterDescriptor p = parameters[rowIndex];

		// A null or empty input clears the parameter by storing null.
		if (aValue == null || Objects.equals(aValue, "")) {
			setValue(columnIndex, p, null);

		} else {
			switch (p.getType()) {
				case BOOLEAN:
					// parseBoolean yields true only for "true" in any letter case; any other text
					// stores false.
					setValue(columnIndex, p, Boolean.parseBoolean(aValue.toString()));
					break;
				case DOUBLE:
					NumberFormat format;
					Number n;
					try {
						// Parsing uses the default locale, so in a comma-decimal locale "1,5"
						// becomes 1.5. A Double input skips parsing, and a parse failure is only
						// logged, leaving the value unchanged.
						format = NumberFormat.getInstance();
						if (aValue instanceof Double) {
							n = ((Number) aValue);
						} else {
							n = format.parse(aValue.toString());
						}
						setValue(columnIndex, p, n.doubleValue());
					} catch (ParseException ex) {
						LOG.log(Level.SEVERE, "Error while parsing " + aValue.toString() + "to double", ex);
					}
					break;
				default:
					// Every other parameter type is stored as the input's string form.
					setValue(columnIndex, p, aValue.toString());
					break;
			}
		}
	}

	/**
	 * After writing, the log line reads the value back from the model, so it records what the
	 * model holds rather than the raw input.
	 */
	private void setValue(int index, ParameterDescriptor p, Object value) {
		if(board == null){
			return;
		}
		
		ParameterValueModel valueModel = getParameterValueModelAtColumn(index);

		valueModel.setValue(p.getId(), value);

		StringBuilder sb = new StringBuilder();
		sb.append("Parameter ").append(p);
		switch (category) {
			case VGA:
				sb.append(" of vga #").append(index - N_DEFAULT_COLUMNS);
				break;
			default:
				// Column 1 matches neither range, so the log names only the board.
				if (index >= N_DEFAULT_COLUMNS && index < N_DEFAULT_COLUMNS + board.getGroupCount()) {
					sb.append(" of group #").append(index - N_DEFAULT_COLUMNS);
				} else if (index >= N_DEFAULT_COLUMNS + board.getGroupCount()) {
					sb.append(" of channel #").append(index - N_DEFAULT_COLUMNS - board.getGroupCount());
				}
		}
		sb.append(" of board ").append(board.getId());
		sb.append(" set to ").append(valueModel.getValue(p.getId()));
		LOG.info(sb.toString());
	}

	private ParameterValueModel getParameterValueModelAtColumn(int column) {
		if (board == null) {
			return null;
		}

		// Column 0 holds parameter names and has no value model behind it.
		if (column <= 0) {
			throw new IllegalArgumentException("Invalid column index " + column);
		}
		if (column == 1) {
			return board;
		}

		switch (category) {
			case VGA:
				return (ParameterValueModel) board.getVgaList().get(column - N_DEFAULT_COLUMNS);
			default:
				if (column < N_DEFAULT_COLUMNS + board.getGroupCount()) {
					return (ParameterValueModel) board.getGroupList().get(column - N_DEFAULT_COLUMNS);
				}

				return (ParameterValueModel) board.getChannelList().get(column - N_DEFAULT_COLUMNS - board.getGroupCount());
		}
	}

	/**
	 * Takes the category's descriptors from a BoardController and drops those that are not
	 * visible. It then sorts them by ascending priority with nulls first; Collections.sort is
	 * stable, so equal priorities keep the controller's order.
	 */
	private void updateParameters() {
		if (category == null || board == null) {
			parameters = null;
		} else {
			BoardController bc = new BoardController(board);
			List<ParameterDescriptor> list = bc.getParameterDescriptors(getCategory()).stream()
					.sequential()
					.filter(p -> p.isVisible())
					.collect(Collectors.toList());

			Collections.sort(list, (o1, o2) -> {
				if (o1 == null && o2 == null) {
					return 0;
				}
				if (o1 == null) {
					return -1;
				} else if (o2 == null) {
					return 1;
				}
				// Reduces the priority difference to -1, 0 or 1.
				return (int) Math.signum(o1.getPriority() - o2.getPriority());
			});
			parameters = list.toArray(new ParameterDescriptor[0]);
		}

		// Fires a structure change because a new board can change the column count as well as the
		// rows.
		fireTableStructureChanged();
	}

	/**
	 * Holds every listener registered for the current board, so removeListeners can detach them
	 * all.
	 */
	private final List<ModelPropertyListener> listeners = new ArrayList<>();

	private void addListeners() {
		// global listener: if the offline spectrum type, board or channel changed
		ModelPropertyListener l = new ModelPropertyListener(CompassApp.getInstance().getModel().getOfflineModel()) {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				switch (evt.getPropertyName()) {
					case "offlineSpectrumType":
					case "offlineSpectrumBrd":
					case "offlineSpectrumCh":
						updateParameters();
						break;
				}
			}
		};
		listeners.add(l);

		// listener to model changes, parameterSet changes, ecc...
		l = new ModelPropertyListener(board) {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				switch (evt.getPropertyName()) {
					case "parameterSet":
						// parameter set changes: update
						updateParameters();
						break;
					// Element list changes alter the column count, so the whole structure is
					// refreshed.
					case "channelList":
					case "groupList":
					case "vgaList":
						fireTableStructureChanged();
						break;
					// Any other board property repaints all cells, since the "all" column reflects
					// board values.
					default:
						fireTableDataChanged();
				}
			}
		};
		listeners.add(l);

		switch (category) {
			case VGA:
				if (board.getVgaList() == null) {
					break;
				}

				Vga vgas[] = board.getVgaList().toArray(new Vga[0]);
				for (int i = 0; i < vgas.length; i++) {
					// Each listener captures its own column, so a property change updates only the
					// cell in that column.
					int column = N_DEFAULT_COLUMNS + i;
					l = new ModelPropertyListener(vgas[i]) {
						@Override
						public void propertyChange(PropertyChangeEvent evt) {
							String propertyName = evt.getPropertyName();
							// The property name is looked up as a parameter id; names that match
							// no visible row repaint the whole table.
							int row = getRow(propertyName);
							if (row == -1) {
								fireTableDataChanged();
								return;
							}

							fireTableCellUpdated(row, column);
						}
					};
					listeners.add(l);
				}
				break;
			default:
				if (board.getGroupList() != null) {
					Group groups[] = board.getGroupList().toArray(new Group[0]);
					for (int i = 0; i < groups.length; i++) {
						// columns offset
						final int column = N_DEFAULT_COLUMNS + i;
						l = new ModelPropertyListener(groups[i]) {
							@Override
							public void propertyChange(PropertyChangeEvent evt) {
								String propertyName = evt.getPropertyName();
								// A label change renames the column header, which needs a
								// structure change rather than a cell update.
								if (Objects.equals(propertyName, "SW_PARAMETER_CH_LABEL")) {
									fireTableStructureChanged();
									return;
								}

								int row = getRow(propertyName);
								if (row == -1) {
									fireTableDataChanged();
									return;
								}

								fireTableCellUpdated(row, column);
							}
						};
						listeners.add(l);
					}
				}

				Channel channels[] = board.getChannelList().toArray(new Channel[0]);
				for (int i = 0; i < channels.length; i++) {
					// Channel columns are offset by all the group columns that come before them.
					final int column = N_DEFAULT_COLUMNS + board.getGroupCount() + i;
					l = new ModelPropertyListener(channels[i]) {
						@Override
						public void propertyChange(PropertyChangeEvent evt) {
							String propertyName = evt.getPropertyName();
							if (Objects.equals(propertyName, "SW_PARAMETER_CH_LABEL")) {
								fireTableStructureChanged();
								return;
							}

							int row = getRow(propertyName);
							if (row == -1) {
								fireTableDataChanged();
								return;
							}

							fireTableCellUpdated(row, column);
						}
					};
					listeners.add(l);
				}
		}

		// Listeners are built first and then attached together.
		for (ModelPropertyListener listener : listeners) {
			listener.add();
		}
	}

	private void removeListeners() {
		for (ModelPropertyListener listener : listeners) {
			listener.remove();
		}
		listeners.clear();
	}

	/**
	 * Old listeners are removed before the rows are rebuilt so they no longer drive this model.
	 * New ones are attached only after updateParameters, because their handlers call getRow, which
	 * reads parameters.
	 */
	private void onBoardChange() {
		removeListeners();

		updateParameters();

		if (board != null) {
			addListeners();
		}
	}

	/**
	 * Linear search by parameter id, returning -1 when no visible parameter matches.
	 */
	private int getRow(String paramId) {
		for (int i = 0; i < parameters.length; i++) {
			ParameterDescriptor parameter = parameters[i];
			if (Objects.equals(parameter.getId(), paramId)) {
				return i;
			}
		}
		return -1;
	}
}
