/*
 * Builds a Swing editor for a FitModel: two sliders and two whole-number text fields choose the
 * fit range, and two combo boxes with parameter tables choose the background and peak fit
 * functions. The model is held in the client property "model". Replacing it detaches the widget
 * listeners and the old model's listener, clears the widgets, and copies the new model's state in.
 * Only then are the widget listeners reattached, so filling the widgets does not write back to the
 * model. After that, data runs both ways: widget edits call the model's setters, and model
 * property events go to the same on...Change handlers that sync uses.
 */
package it.caen.compass.view.fit;

import it.caen.compass.model.I18n;
import it.caen.compass.model.fit.FitFunction;
import it.caen.compass.model.fit.FitFunctionDescriptor;
import it.caen.compass.model.fit.FitFunctionImpl;
import it.caen.compass.model.fit.FitFunctionParameter;
import it.caen.compass.model.fit.FitModel;
import it.caen.compass.model.fit.FitModelImpl;
import it.caen.compass.model.fit.NoFitFunctionDescriptor;
import it.caen.compass.view.components.DisabledTableCellRendererDecorator;
import it.caen.compass.view.components.TableCellRendererAlternateRowColorDecorator;
import it.caen.compass.view.utils.Frame;
import it.caen.compass.view.utils.GridBagUtility;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;
import javax.swing.text.NumberFormatter;

public class FitPanel extends JPanel {

    private final JLabel jlRange;
    private final JLabel jlBackground;
    private final JLabel jlPeak;
    private final JLabel jlFrom;
    private final JLabel jlTo;
    private final JComboBox jcbBackground;
    private final JComboBox jcbPeak;
    private final JFormattedTextField jftFrom;
    private final JFormattedTextField jftTo;
    private final JSlider jsFrom;
    private final JSlider jsTo;
    /**
     * Double-valued range models behind jsFrom and jsTo; bounds and step from the model are
     * applied to both alike.
     */
    private final DoubleBoundedRangeModel rmFrom;
    private final DoubleBoundedRangeModel rmTo;
    private final JTable jtBackgroundParameters;
    private final JTable jtPeakParameters;
    private final FitParameterTableModel tmBackgroundParameters;
    private final FitParameterTableModel tmPeakParameters;
    private final JScrollPane jspBackgroundParameters;
    private final JScrollPane jspPeakParameters;
    /**
     * Registered only on the current model; forwards each of its property events to
     * onModelPropertyChange.
     */
    private final PropertyChangeListener modelListener;
    private final ActionListener alBackgroundFitFunction;
    private final ActionListener alPeakFitFunction;
    private final ActionListener alFrom;
    private final ActionListener alTo;
    private final ChangeListener clFrom;
    private final ChangeListener clTo;
    private final FocusListener flFrom;
    private final FocusListener flTo;
    /**
     * Placeholder descriptor kept as the first entry of both combo boxes; choosing it sets the
     * model's function to null, and a null function from the model selects it.
     */
    private final FitFunctionDescriptor NO_FIT = new NoFitFunctionDescriptor();

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // Standalone demo with a 0 to 16384 (2^14) range, step 1 and a 100 to 10000 selection; the
        // model is attached after the frame is started.
        Frame f = new Frame();
        FitPanel fp = new FitPanel();
        FitModel fm = new FitModelImpl();
        fm.setMinimum(0d);
        fm.setMaximum(Math.pow(2, 14));
        fm.setStep(1d);
        fm.setTo(10000d);
        fm.setFrom(100d);
        f.setContentPane(fp);
        f.start();
        fp.setModel(fm);
    }

    public FitPanel() {
        super();
        //components
        jlRange = new JLabel();
        jlBackground = new JLabel();
        jlPeak = new JLabel();
        jlFrom = new JLabel();
        jlTo = new JLabel();
        jcbBackground = new JComboBox<>();
        jcbPeak = new JComboBox<>();
        rmFrom = new DoubleBoundedRangeModel();
        rmTo = new DoubleBoundedRangeModel();
        jsFrom = new JSlider(rmFrom);
        jsTo = new JSlider(rmTo);
        jftFrom = createNumericTextField();
        jftTo = createNumericTextField();
        tmBackgroundParameters = new FitParameterTableModel();
        tmPeakParameters = new FitParameterTableModel();
        jtBackgroundParameters = new JTable(tmBackgroundParameters);
        jtPeakParameters = new JTable(tmPeakParameters);
        jspBackgroundParameters = new JScrollPane(jtBackgroundParameters);
        jspPeakParameters = new JScrollPane(jtPeakParameters);
        //listeners
        modelListener = (e) -> {
            onModelPropertyChange(e);
        };
        // Turns a combo choice into a model change: the placeholder clears the background
        // function, and any other descriptor gets a new FitFunctionImpl built from it on each
        // action. Objects.equals also copes with a null selection.
        alBackgroundFitFunction = (e) -> {
            if (getModel() == null) {
                return;
            }
            FitFunctionDescriptor selectedItem = (FitFunctionDescriptor) jcbBackground.getSelectedItem();
            if (Objects.equals(NO_FIT, selectedItem)) {
                getModel().setBackgroundFitFunction(null);
                return;
            }
            getModel().setBackgroundFitFunction(new FitFunctionImpl(selectedItem));
        };
        // Same as the background listener, for the peak combo and the model's peak function.
        alPeakFitFunction = (e) -> {
            if (getModel() == null) {
                return;
            }
            FitFunctionDescriptor selectedItem = (FitFunctionDescriptor) jcbPeak.getSelectedItem();
            if (Objects.equals(NO_FIT, selectedItem)) {
                getModel().setPeakFitFunction(null);
                return;
            }
            getModel().setPeakFitFunction(new FitFunctionImpl(selectedItem));
        };
        // Ignores events while the slider is being dragged, so the model gets only the value where
        // the drag ends, not every position along the way.
        clFrom = (e) -> {
            if (getModel() == null || rmFrom.getValueIsAdjusting()) {
                return;
            }
            setFrom(rmFrom.getDoubleValue());
        };
        // Pressing Enter and losing focus both commit the typed text: it is parsed as a double and
        // passed through setFrom, which puts the model's value back if the model refuses it.
        alFrom = (e) -> {
            if (getModel() == null) {
                return;
            }
            setFrom(Double.parseDouble(jftFrom.getText()));
        };
        flFrom = new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                if (getModel() == null) {
                    return;
                }
                setFrom(Double.parseDouble(jftFrom.getText()));
            }
        };
        // The To slider, text action and focus listeners mirror the From ones for the upper end of
        // the range.
        clTo = (e) -> {
            if (getModel() == null || rmTo.getValueIsAdjusting()) {
                return;
            }
            setTo(rmTo.getDoubleValue());
        };
        alTo = (e) -> {
            if (getModel() == null) {
                return;
            }
            setTo(Double.parseDouble(jftTo.getText()));
        };
        flTo = new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                if (getModel() == null) {
                    return;
                }
                setTo(Double.parseDouble(jftTo.getText()));
            }
        };
        //init
        init();
    }

    /**
     * Runs on each "model" client property change. Widget listeners are removed before reset and
     * added back only after sync, so those programmatic updates are not echoed into a model. With
     * a null new model, the panel stays cleared and unwired.
     */
    private void onModelChange(FitModel old, FitModel current) {
        if (old != null) {
            removeListeners();
            old.removePropertyChangeListener(modelListener);
        }
        reset();
        if (current != null) {
            current.addPropertyChangeListener(modelListener);
            sync(current);
            addListeners();
        }
    }

    /**
     * The model lives in a client property so that setModel's property change event drives
     * onModelChange; putting an equal non-null model again fires no event and so triggers no
     * resync.
     */
    public FitModel getModel() {
        return (FitModel) getClientProperty("model");
    }

    public void setModel(FitModel model) {
        putClientProperty("model", model);
    }

    /**
     * Accepts only non-negative whole numbers without grouping separators; with invalid edits
     * disallowed and overwrite mode on, keystrokes that would make the text unparsable are
     * rejected as they are typed.
     */
    private JFormattedTextField createNumericTextField() {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setGroupingUsed(false);
        format.setMaximumFractionDigits(0);
        format.setParseIntegerOnly(true);
        NumberFormatter formatter = new NumberFormatter(format);
        formatter.setMinimum(0);
        formatter.setOverwriteMode(true);
        formatter.setAllowsInvalid(false);
        return new JFormattedTextField(formatter);
    }

    /**
     * The "model" listener is added last, after layout and label texts; the panel starts with no
     * model and no widget listeners.
     */
    private void init() {
        initComponents();
        addComponents();
        updateResources();
        addPropertyChangeListener("model", (e) -> {
            onModelChange((FitModel) e.getOldValue(), (FitModel) e.getNewValue());
        });
    }

    private void initComponents() {
        jlBackground.setHorizontalAlignment(SwingConstants.RIGHT);
        jlPeak.setHorizontalAlignment(SwingConstants.RIGHT);
        jlFrom.setHorizontalAlignment(SwingConstants.RIGHT);
        jlTo.setHorizontalAlignment(SwingConstants.RIGHT);
        jlRange.setHorizontalAlignment(SwingConstants.CENTER);
        // Both parameter table scroll panes get a minimum and preferred height of 150 pixels.
        Dimension dim = new Dimension(-1, 150);
        jspBackgroundParameters.setMinimumSize(dim);
        jspPeakParameters.setMinimumSize(dim);
        jspBackgroundParameters.setPreferredSize(dim);
        jspPeakParameters.setPreferredSize(dim);
        // The Double and Boolean default renderers of each table are wrapped: first by the
        // alternate-row decorator, then by the disabled decorator. This covers the FIXED, BOUNDED
        // and FROM to VALUE columns; the String NAME column keeps the stock renderer.
        jtBackgroundParameters.setDefaultRenderer(Double.class,
                new DisabledTableCellRendererDecorator(new TableCellRendererAlternateRowColorDecorator(
                        jtBackgroundParameters.getDefaultRenderer(Double.class))));
        jtPeakParameters.setDefaultRenderer(Double.class,
                new DisabledTableCellRendererDecorator(new TableCellRendererAlternateRowColorDecorator(
                        jtPeakParameters.getDefaultRenderer(Double.class))));
        jtBackgroundParameters.setDefaultRenderer(Boolean.class,
                new DisabledTableCellRendererDecorator(new TableCellRendererAlternateRowColorDecorator(
                        jtBackgroundParameters.getDefaultRenderer(Boolean.class))));
        jtPeakParameters.setDefaultRenderer(Boolean.class,
                new DisabledTableCellRendererDecorator(new TableCellRendererAlternateRowColorDecorator(
                        jtPeakParameters.getDefaultRenderer(Boolean.class))));
    }

    private void addComponents() {
        // Four-column grid. The range label spans the From and To rows in column 0, so the To row
        // restarts at x 1, y 1, and the text fields and sliders split the stretch evenly. Each fit
        // function block is a separator, a label, a combo spanning three columns, and then its
        // table across all four.
        new GridBagUtility(this)
                .maxColumns(4)
                .insets(5)
                .fillHorizontal()
                .horizontalWeight(0d)
                // from
                .height(2)
                .add(jlRange)
                .height(1)
                .add(jlFrom)
                .addWithWeight(jftFrom, .5d)
                .addWithWeight(jsFrom, .5d)
                .y(1).x(1)
                // to
                .add(jlTo)
                .addWithWeight(jftTo, .5d)
                .addWithWeight(jsTo, .5d)
                // background
                .horizontalSeparator(true)
                .add(jlBackground)
                .width(3)
                .addWithWeight(jcbBackground, 1d)
                .width(4)
                .add(jspBackgroundParameters)
                // peak
                .horizontalSeparator(true)
                .width(1)
                .add(jlPeak)
                .width(3)
                .addWithWeight(jcbPeak, 1d)
                .width(4)
                .add(jspPeakParameters);
    }

    private void updateResources() {
        jlBackground.setText(I18n.getString("view.fitpanel.background", "Background"));
        jlPeak.setText(I18n.getString("view.fitpanel.peak", "Peak"));
        jlFrom.setText(I18n.getString("view.fitpanel.from", "From"));
        jlTo.setText(I18n.getString("view.fitpanel.to", "To"));
        jlRange.setText(I18n.getString("view.fitpanel.range", "Range"));
    }

    /**
     * Routes each model event by property name to the handler that sync uses; unknown names are
     * ignored. New values are cast directly, so "from", "to", "minimum", "maximum" and "step" must
     * carry a Double, and the fit function properties a FitFunction or null.
     */
    private void onModelPropertyChange(PropertyChangeEvent e) {
        String str = e.getPropertyName();
        switch (str) {
            case ("backgroundFitFunction"):
                onBackgroundFitFunctionChange((FitFunction) e.getNewValue());
                break;
            case ("minimum"):
                onMinimumChange((Double) e.getNewValue());
                break;
            case ("maximum"):
                onMaximumChange((Double) e.getNewValue());
                break;
            case ("step"):
                onStepChange((Double) e.getNewValue());
                break;
            case ("from"):
                onFromChange((Double) e.getNewValue());
                break;
            case ("to"):
                onToChange((Double) e.getNewValue());
                break;
            case ("peakFitFunction"):
                onPeakFitFunctionChange((FitFunction) e.getNewValue());
                break;
            default:
                return;
        }
    }

    /**
     * Descriptor lists are loaded before the current functions, because a non-editable JComboBox
     * ignores setSelectedItem for an item not among its entries. Range bounds are applied before
     * the from and to values, and the parameter tables are filled by the function handlers.
     */
    private void sync(FitModel model) {
        onBackgrounFitFunctionListChange(model.getBackgroundFitFunctionDescriptors());
        onPeakFitFunctionListChange(model.getPeakFitFunctionDescriptors());
        onBackgroundFitFunctionChange(model.getBackgroundFitFunction());
        onPeakFitFunctionChange(model.getPeakFitFunction());
        onMaximumChange(model.getMaximum());
        onMinimumChange(model.getMinimum());
        onFromChange(model.getFrom());
        onToChange(model.getTo());
    }

    /**
     * Empties both combos down to the placeholder, selects it and clears both tables. The range
     * models return to fixed defaults: maximum Double.MAX_VALUE, minimum Double.MIN_VALUE (the
     * smallest positive double), from 0 and to 1.
     */
    private void reset() {
        onBackgrounFitFunctionListChange(Collections.EMPTY_LIST);
        onPeakFitFunctionListChange(Collections.EMPTY_LIST);
        onBackgroundFitFunctionChange(null);
        onPeakFitFunctionChange(null);
        onBackgroundFitFunctionParametersChange(Collections.EMPTY_LIST);
        onPeakFitFunctionParametersChange(Collections.EMPTY_LIST);
        onMaximumChange(Double.MAX_VALUE);
        onMinimumChange(Double.MIN_VALUE);
        onFromChange(0D);
        onToChange(1D);
    }

    private void onBackgroundFitFunctionChange(FitFunction fitFunction) {
        onFitFunctionChange(fitFunction, jcbBackground, tmBackgroundParameters);
    }

    private void onPeakFitFunctionChange(FitFunction fitFunction) {
        onFitFunctionChange(fitFunction, jcbPeak, tmPeakParameters);
    }

    /**
     * Shows a function by selecting its descriptor and loading its parameter list into the table.
     * A null function selects the placeholder and gives the table a null list, which it reports as
     * zero rows.
     */
    private void onFitFunctionChange(FitFunction function, JComboBox cb, FitParameterTableModel model) {
        if (function == null) {
            cb.setSelectedItem(NO_FIT);
            model.setParameters(null);
        } else {
            cb.setSelectedItem(function.getDescriptor());
            model.setParameters(function.getParameters());
        }
    }

    private void onBackgroundFitFunctionParametersChange(List<FitFunctionParameter> list) {
        tmBackgroundParameters.setParameters(list);
    }

    private void onPeakFitFunctionParametersChange(List<FitFunctionParameter> list) {
        tmPeakParameters.setParameters(list);
    }

    private void onMinimumChange(Double aDouble) {
        rmFrom.setDoubleMinimum(aDouble);
        rmTo.setDoubleMinimum(aDouble);
    }

    private void onMaximumChange(Double aDouble) {
        rmFrom.setDoubleMaximum(aDouble);
        rmTo.setDoubleMaximum(aDouble);
    }

    private void onStepChange(Double aDouble) {
        rmFrom.setStep(aDouble);
        rmTo.setStep(aDouble);
    }

    /**
     * Updates slider and text together; Double.toString writes 100 as "100.0".
     */
    private void onFromChange(Double aDouble) {
        rmFrom.setDoubleValue(aDouble);
        jftFrom.setText(Double.toString(aDouble));
    }

    private void onToChange(Double aDouble) {
        rmTo.setDoubleValue(aDouble);
        jftTo.setText(Double.toString(aDouble));
    }

    /**
     * Rebuilds the combo entries: the placeholder first, then the descriptors in list order; a
     * null list leaves only the placeholder.
     */
    private void onFitFunctionListChange(JComboBox cb, List<FitFunctionDescriptor> list, ActionListener al) {
        cb.removeAllItems();
        cb.addItem(NO_FIT);
        if (list == null) {
            return;
        }
        for (FitFunctionDescriptor ff : list) {
            cb.addItem(ff);
        }
    }

    private void onPeakFitFunctionListChange(List<FitFunctionDescriptor> list) {
        onFitFunctionListChange(jcbPeak, list, alPeakFitFunction);
    }

    private void onBackgrounFitFunctionListChange(List<FitFunctionDescriptor> list) {
        onFitFunctionListChange(jcbBackground, list, alBackgroundFitFunction);
    }

    /**
     * Each listener added here is removed in removeListeners; keeping the two paired means
     * repeated model swaps never register a listener twice.
     */
    private void addListeners() {
        jcbBackground.addActionListener(alBackgroundFitFunction);
        jcbPeak.addActionListener(alPeakFitFunction);
        jsFrom.addChangeListener(clFrom);
        jsTo.addChangeListener(clTo);
        jftFrom.addActionListener(alFrom);
        jftFrom.addFocusListener(flFrom);
        jftTo.addActionListener(alTo);
        jftTo.addFocusListener(flTo);
    }

    private void removeListeners() {
        jcbBackground.removeActionListener(alBackgroundFitFunction);
        jcbPeak.removeActionListener(alPeakFitFunction);
        jsFrom.removeChangeListener(clFrom);
        jsTo.removeChangeListener(clTo);
        jftFrom.removeActionListener(alFrom);
        jftFrom.removeFocusListener(flFrom);
        jftTo.removeActionListener(alTo);
        jftTo.removeFocusListener(flTo);
    }

    /**
     * The model may refuse a value with IllegalArgumentException; the slider and text are then
     * reset to the model's current from value instead of keeping the rejected one.
     */
    private void setFrom(Double value) {
        try {
            getModel().setFrom(value);
        } catch (IllegalArgumentException ex) {
            onFromChange(getModel().getFrom());
        }
    }

    /**
     * Same recovery as setFrom, for the upper end of the range.
     */
    private void setTo(Double value) {
        try {
            getModel().setTo(value);
        } catch (IllegalArgumentException ex) {
            onToChange(getModel().getTo());
        }
    }

}
