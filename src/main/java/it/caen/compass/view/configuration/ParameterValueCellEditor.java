/*
 * Edits a configuration parameter's value in a JTable or JTree cell. It wraps a DefaultCellEditor
 * that is built from the ParameterDescriptor's type: a combo box for booleans and for parameters
 * with a fixed value list, a number-formatted field for free doubles, and a plain text field
 * otherwise. Each init method stores a getValueCallable, which getCellEditorValue uses to turn the
 * widget's state back into a parameter value; getTableCellEditorComponent does the reverse when
 * editing starts. Every other CellEditor call is passed straight to the delegate.
 */
package it.caen.compass.view.configuration;

import it.caen.compass.controller.LocaleController;
import it.caen.compass.model.I18n;
import it.caen.compass.model.parameters.ParameterDescriptor;
import it.caen.compass.model.parameters.udm.UnitOfMeasure;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;
import javax.swing.tree.TreeCellEditor;

public class ParameterValueCellEditor<T> implements CellEditor, Serializable,
		TableCellEditor, TreeCellEditor {

	private final static Logger LOG = Logger
			.getLogger(ParameterValueCellEditor.class.getName());

	private DefaultCellEditor delegate;
	private final ParameterDescriptor<T> parameterDescriptor;
	/**
	 * Maps each combo display string to its underlying value, with "" mapped to null; if two
	 * localized strings are equal, the later value wins.
	 */
	private final Map<Object, Object> valueMap = new HashMap<>();
	/**
	 * Only values above 1 give the combo box a leading blank entry for "no value"; column 1 lists
	 * just the real values.
	 */
	private final int column;
	/**
	 * Reads the current widget state as a parameter value; every init method replaces it, so it
	 * always matches the current delegate.
	 */
	private Callable<Object> getValueCallable;

	public ParameterValueCellEditor(int column, ParameterDescriptor<T> p) {
		// Zero and negative column numbers are rejected before any widget is built.
		if (column <= 0) {
			throw new IllegalArgumentException();
		}
		this.column = column;
		parameterDescriptor = p;
		switch (p.getType()) {
		case BOOLEAN:
			initBooleanComboBox();
			break;
		case DOUBLE:
			if (p.getValues() != null && p.getValues().length > 0) {
				initComboBox();
			} else {
				delegate = new DefaultCellEditor(new JTextField());
				initNumericTextfield();
			}
			break;
		case TEXT:
		default:
			if (p.getValues() != null && p.getValues().length > 0) {
				initComboBox();
			} else {
				delegate = new DefaultCellEditor(new JTextField());
				initTextField();
			}
			break;
		}

	}

	private void initBooleanComboBox() {
		final String[] items = {
				"", I18n.getString("symbol.ballotbox", "\u2610"),
				I18n.getString("symbol.ballotbox.checked", "\u2611") };
		// Positions line up with items, so the blank maps to null, the empty ballot box to false
		// and the checked one to true.
		final Boolean[] values = { null, false, true };
		initComboBox(values, items);
	}

	private void initComboBox() {
		// Slot 0 is reserved for null so that both value lists share index layout with the boolean
		// case.
		final Object[] values = new Object[parameterDescriptor.getValues().length + 1];
		values[0] = null;
		System.arraycopy(parameterDescriptor.getValues(), 0, values, 1,
				parameterDescriptor.getValues().length);
		final String[] items = new String[values.length];
		items[0] = "";
		for (int i = 1; i < values.length; i++) {
			items[i] = parameterDescriptor.getLocalizedValue(values[i]);
		}
		initComboBox(values, items);

	}

	private void initComboBox(final Object[] values, final String[] items) {
		final JComboBox cb = new JComboBox<>();

		for (int i = 0; i < values.length; i++) {
			valueMap.put(items[i], values[i]);
		}
		// When the blank is skipped, combo index 0 holds values[1], which
		// getTableCellEditorComponent's column-1 branches rely on.
		if (column > 1) {
			cb.addItem(items[0]);
		}
		for (int i = 1; i < items.length; i++) {
			cb.addItem(items[i]);
		}

		if (LocaleController.fontName() != null) {
			cb.setFont(new Font(LocaleController.fontName(), cb.getFont()
					.getStyle(), cb.getFont().getSize()));
		}
		cb.setRenderer(new BasicComboBoxRenderer() {

			@Override
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				if (isSelected) {
					setBackground(list.getSelectionBackground());
					setForeground(list.getSelectionForeground());
					if (index > -1 && value != null) {
						// A tooltip is set only when the selected, non-blank text is wider than
						// the combo itself, so truncated entries can still be read in full.
						if (value.toString().compareTo("") != 0) {
							FontMetrics fm = list.getFontMetrics(list.getFont());
							int adv = fm.stringWidth(value.toString());
							int w = cb.getWidth();
							if (adv > w) {
								setToolTipText(value.toString());
							} else {
								setToolTipText(null);
							}
						} else {
							setToolTipText(null);
						}
					}

				} else {
					setBackground(list.getBackground());
					setForeground(list.getForeground());
				}
				setFont(list.getFont());
				setText((value == null) ? "" : value.toString());
				return this;
			}

		});
		getValueCallable = () -> {
			// Returns the real value for the selected display string, or null for the blank entry.
			return valueMap.get(cb.getSelectedItem());
		};
		delegate = new DefaultCellEditor(cb);
	}

	private void initTextField() {
		final JTextField tf = new JTextField();
		delegate = new DefaultCellEditor(tf);
		tf.setName("Table.editor");
		tf.setHorizontalAlignment(SwingConstants.RIGHT);
		tf.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		getValueCallable = () -> tf.getText();
	}

	private void initNumericTextfield() {
		NumberFormat format;
		if (parameterDescriptor.getHexDisplay()) {
			// accepts hexadecimal input, with or without the 0x prefix
			format = new DecimalFormat() {
				@Override
				public Number parse(String source) throws ParseException {
					// Turns hex into decimal text before the normal parse, for example "0x1F"
					// becomes "1F", then 31, then "31", which DecimalFormat parses to 31.
					if (source.startsWith("0x") || source.startsWith("0X")) {
						source = source.substring(2);
					}
					final long v = Long.parseLong(source, 16);
					source = Long.toString(v);
					return super.parse(source);
				};
			};
		} else {
			format = NumberFormat.getInstance();
			// Setting minimum and maximum fraction digits to the same value makes every value show
			// exactly the descriptor's number of decimals.
			format.setMaximumFractionDigits(parameterDescriptor
					.getFractionalDigits());
			format.setMinimumFractionDigits(parameterDescriptor
					.getFractionalDigits());
			format.setMinimumIntegerDigits(1);
		}
		final JFormattedTextField tf = new JFormattedTextField();
		tf.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(
				format) {

			@Override
			public Object stringToValue(String string) throws ParseException {
				// Lets the field be cleared: empty text commits as null instead of raising a
				// ParseException.
				if (string == null || string.length() == 0) {
					return null;
				}
				return super.stringToValue(string);
			}

		}));
		tf.setHorizontalAlignment(SwingConstants.RIGHT);
		delegate = new DefaultCellEditor(tf);
		tf.setName("Table.editor");
		tf.setHorizontalAlignment(SwingConstants.RIGHT);
		tf.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		this.getValueCallable = () -> {
			final String str = tf.getText();
			if (str == null || str.isEmpty()) {
				// Empty text is passed back unchanged (an empty string), not converted to a
				// number.
				return str;
			} else {
				try {
					final Number n = format.parse(str);
					final Double d = n.doubleValue();
					final int scaleOffset = parameterDescriptor
							.getScaleOffset();
					// Scales the displayed number back to the stored one and returns it as text;
					// with scaleOffset 3, typing 2.5 gives 2500.0, formatted by "%f" in the
					// default locale as "2500.000000".
					return String.format(
							Locale.getDefault(),
							"%f",
							scaleOffset == 0 ? d : d
									* Math.pow(10, scaleOffset));
				} catch (final ParseException ex) {
					LOG.log(Level.SEVERE,
							"Error while parsing " + str + "to double", ex);
					// A parse failure is logged and the cell gets an empty string rather than
					// stopping the edit.
					return "";
				}
			}
		};

	}

	public boolean stopCellEditing() {
		return delegate.stopCellEditing();
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		Component c;
		switch (parameterDescriptor.getType()) {
		case BOOLEAN:
			c = delegate.getTableCellEditorComponent(table, value, isSelected,
					row, column);
			// This column is the table's argument, which shadows the field; above 1 the combo has
			// a blank first entry, so null, false and true select indexes 0, 1 and 2, and in
			// column 1 false and true select 0 and 1.
			if (column > 1) {
				if (value == null) {
					((JComboBox) c).setSelectedIndex(0);
				} else {
					if ((Boolean) value) {
						((JComboBox) c).setSelectedIndex(2);
					} else {
						((JComboBox) c).setSelectedIndex(1);
					}
				}
			} else {
				if ((Boolean) value) {
					((JComboBox) c).setSelectedIndex(1);
				} else {
					((JComboBox) c).setSelectedIndex(0);
				}
			}
			break;
		case DOUBLE:
			Double d;
			// Stored values are divided by 10^scaleOffset for display, the inverse of
			// getValueCallable; with offset 3, 2500.0 is shown as 2.5.
			final int scaleOffset = parameterDescriptor.getScaleOffset();
			if (value != null) {
				if (parameterDescriptor.getValues() != null) {
					d = (Double) value;
					c = delegate.getTableCellEditorComponent(
							table,
							scaleOffset == 0 ? d : d
									/ Math.pow(10, scaleOffset), isSelected,
							row, column);
					if (c instanceof JComboBox) {
						final JComboBox cb = ((JComboBox) c);
						// Combo entries are display strings, so the raw value is selected through
						// its localized form, not through the scaled double passed to the
						// delegate.
						cb.setSelectedItem(parameterDescriptor
								.getLocalizedValue(value));
					}
				} else {
					d = scaleOffset == 0 ? (Double) value : (Double) value
							/ Math.pow(10, scaleOffset);
					c = delegate.getTableCellEditorComponent(table, d,
							isSelected, row, column);
					if (c instanceof JFormattedTextField) {
						final JFormattedTextField editor = (JFormattedTextField) c;
						// Hex parameters get their text from the descriptor's formatting, since
						// the field's decimal formatter would show the number in base ten.
						if (parameterDescriptor.getHexDisplay()) {
							editor.setText(parameterDescriptor.getNumericValue(d).trim());
						} else {
							editor.setValue(d);
						}
					}
				}
			} else {
				c = delegate.getTableCellEditorComponent(table, value,
						isSelected, row, column);
			}
			break;
		case TEXT:
			c = delegate.getTableCellEditorComponent(table, value, isSelected,
					row, column);
			if (c instanceof JComboBox) {
				final JComboBox cb = ((JComboBox) c);
				// In column 1 there is no blank entry, so a null value selects the first real
				// value.
				if ((column == 1) && (value == null)) {
					cb.setSelectedIndex(0);
				} else {
					cb.setSelectedItem(parameterDescriptor.getLocalizedValue(
							value));
				}
			} else if (c instanceof JTextField) {
				final JTextField tf = (JTextField) c;
				tf.setText(parameterDescriptor.getLocalizedValue(value));
			}
			break;
		default:
			c = delegate.getTableCellEditorComponent(table, value, isSelected,
					row, column);
			break;
		}
		// Every returned editor is enlarged to 16 points, whichever branch built it.
		c.setFont(c.getFont().deriveFont(16f));
		return c;
	}

	public Object getCellEditorValue() {

		// Falls back to the delegate's own value when the callable throws, after logging the
		// error.
		if (getValueCallable != null) {
			try {
				return getValueCallable.call();
			} catch (final Exception ex) {
				LOG.log(Level.SEVERE, "Invalid value in cell editor", ex);
			}
		}
		return delegate.getCellEditorValue();
	}

	public boolean isCellEditable(EventObject anEvent) {
		return delegate.isCellEditable(anEvent);
	}

	public boolean shouldSelectCell(EventObject anEvent) {
		return delegate.shouldSelectCell(anEvent);
	}

	public void cancelCellEditing() {
		delegate.cancelCellEditing();
	}

	public void addCellEditorListener(CellEditorListener l) {
		delegate.addCellEditorListener(l);
	}

	public void removeCellEditorListener(CellEditorListener l) {
		delegate.removeCellEditorListener(l);
	}

	@Override
	public Component getTreeCellEditorComponent(JTree tree, Object value,
			boolean isSelected, boolean expanded, boolean leaf, int row) {
		return delegate.getTreeCellEditorComponent(tree, value, isSelected,
				expanded, leaf, row);
	}

	/**
	 * Maps the descriptor's unit name to an enum constant, giving UNKNOWN when the name is null or
	 * matches no constant.
	 */
	private UnitOfMeasure getUnitOfMeasure() {
		try {
			return UnitOfMeasure.valueOf(parameterDescriptor.getUdm());
		} catch (final NullPointerException | IllegalArgumentException ex) {
			return UnitOfMeasure.UNKNOWN;
		}
	}
	public static void main(String[] args) {
		System.out.println(UnitOfMeasure.valueOf(""));
	}

}
