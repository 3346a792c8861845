package it.caen.compass.wizard;

import it.caen.compass.model.CompassModel;
import it.caen.compass.view.utils.GridBagUtility;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Step panel to choose one value from a combo box; the tooltip and the picture
 * of the selected value are shown below it.
 *
 * @param <T> the value type
 */
public abstract class ComboBoxStepPanel<T> extends StepPanel {

    private final CompassModel compassModel;
    private final JComboBox<String> comboBox = new JComboBox<>();
    private final JLabel jlTooltip = createTextLabel();
    private final Map<String, T> values = new HashMap<>();
    private final Map<String, String> tooltips = new HashMap<>();
    private final Map<String, Icon> icons = new HashMap<>();

    public ComboBoxStepPanel(CompassModel compassModel) {
        super();
        this.compassModel = compassModel;
        // Subclasses must add their items here, because it runs inside the super constructor
        // before their own field initializers. Their instance fields are still unset at this
        // point.
        initValues();
        // This runs before the listener is attached, so the item selected after initValues gets
        // its tooltip and icon at once.
        showSelected();
        comboBox.addActionListener(e -> showSelected());
        new GridBagUtility(this).fillHorizontal().maxColumns(1).horizontalWeight(1)
                .add(comboBox)
                .add(jlTooltip).fillVertical().verticalFiller();
    }

    /**
     * Fills the combo box through addItem, addTooltip and addIcon.
     */
    protected abstract void initValues();

    protected CompassModel getCompassModel() {
        return compassModel;
    }

    protected void addItem(String key, T value) {
        // A repeated key replaces the value but adds a second combo entry.
        values.put(key, value);
        comboBox.addItem(key);
    }

    protected void addTooltip(String key, String tooltip) {
        tooltips.put(key, tooltip);
    }

    protected void addIcon(String key, Icon icon) {
        icons.put(key, icon);
    }

    /**
     * @return the selected value, null if none
     */
    public T getSelected() {
        // With no selection the key is null, and HashMap returns null for it.
        return values.get(comboBox.getSelectedItem());
    }

    private void showSelected() {
        final String key = (String) comboBox.getSelectedItem();
        final String tooltip = tooltips.get(key);
        // The HTML wrapper makes the label render the tooltip as HTML. A missing tooltip clears
        // the text.
        jlTooltip.setText(tooltip == null ? null : "<html><body>" + tooltip + "</body></html>");
        jlTooltip.setIcon(icons.get(key));
    }
}
