/*
 * Binds one check box to the AcquisitionModel's saveOffline flag: a model listener copies the flag
 * into the box, and the box's action listener writes clicks back. The box is enabled only in the
 * ONLINE or PROJECT_OPEN state with the project data source ONLINE, re-evaluated on each
 * application-state change.
 */
package it.caen.compass.view.acquisition;

import it.caen.compass.model.AcquisitionModel;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.DataSource;
import it.caen.compass.model.I18n;
import it.caen.compass.view.CompassView;
import it.caen.compass.view.utils.GridBagUtility;

import java.awt.Font;
import java.beans.PropertyChangeEvent;

import javax.swing.JCheckBox;

public class OfflineEventSavingPanel extends AbstractSavingPanel {

    private final JCheckBox jckSaveOffline = new JCheckBox();
    private final Font defFont;

    public OfflineEventSavingPanel(CompassView view) {
        super(view);
        // Base font is the inherited font enlarged by 4 points; updateFont reuses its style and
        // size.
        defFont = getFont().deriveFont(getFont().getSize() + 4f);
        init();
    }

    private void init() {
        initComponents();
        addComponents();
        updateResources();
        // No update method here calls updateEditable, so the initial enabling must be set
        // explicitly.
        updateEditable(getCurrentState());
    }

    private void initComponents() {
        jckSaveOffline.setFont(defFont);
        AcquisitionModel model = getAcquisitionModel();

        // The listener ignores the event's value and rereads the flag from the model.
        model.addPropertyChangeListener("saveOffline",
                evt -> updateSaveOffline());
        updateSaveOffline();

        jckSaveOffline.addActionListener(evt -> model.setSaveOffline(jckSaveOffline.isSelected()));
    }

    private void addComponents() {
        GridBagUtility grid = new GridBagUtility(this);
        grid.insets(5).fillHorizontal().maxColumns(1).width(1).horizontalWeight(1.0)
                .add(jckSaveOffline);
    }

    private void updateSaveOffline() {
        jckSaveOffline.setSelected(getAcquisitionModel().isSaveOffline());
    }

    @Override
    public void updateResources() {
        jckSaveOffline.setText(I18n.getString("view.configuration.output.saveforoffline.name"));
    }

    @Override
    public void updateFont(String fontName) {
        Font font;
        if (fontName != null) {
            // A null name falls back to defFont.
            font = new Font(fontName, defFont.getStyle(), defFont.getSize());
        } else {
            font = defFont;
        }
        jckSaveOffline.setFont(font);
    }

    private void updateEditable(ApplicationState current) {
        final boolean enabled;
        switch (current) {
            case ONLINE:
            case PROJECT_OPEN:
                enabled = true;
                break;
            default:
                enabled = false;
                break;
        }
        // The data-source check applies in both states, so a project whose source is not ONLINE
        // keeps the box disabled even in PROJECT_OPEN.
        jckSaveOffline.setEnabled(enabled && getModel().getProjectDataSource() == DataSource.ONLINE);
    }

    @Override
    protected void onStateChange(PropertyChangeEvent e) {
        updateEditable((ApplicationState) e.getNewValue());
    }
}
