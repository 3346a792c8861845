/*
 * Builds the list-saving panel and binds its Swing controls two ways to the AcquisitionModel's
 * saving properties: what to save, file format and size limit, file layout, time sorting, data
 * socket and energy format. For each property, initComponents registers a model property listener
 * that copies new values into the control, pushes the current value once, and adds a control
 * listener that writes user input back to the model. Most model-to-control updates then call
 * updateEditable, which recomputes which controls are enabled or visible. It reads the application
 * state, the offline list source and the current model flags. State changes and changes of the
 * offline list level also rerun updateEditable.
 */
package it.caen.compass.view.acquisition;

import it.caen.compass.model.AcquisitionModel;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.EnergyFormatList;
import it.caen.compass.model.FileFormatList;
import it.caen.compass.model.FilteringLevel;
import it.caen.compass.model.I18n;
import it.caen.compass.model.SavingOptionList;
import it.caen.compass.model.filters.CoincidenceMode;
import it.caen.compass.model.filters.EvtBldMode;
import it.caen.compass.view.CompassView;
import it.caen.compass.view.utils.GridBagUtility;

import java.awt.Font;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.util.EnumSet;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

/**
 * Relies on the inherited view, getModel, getAcquisitionModel and getCurrentState, and receives
 * application-state changes through the onStateChange override.
 */
public class ListSavingPanel extends AbstractSavingPanel {

    /**
     * Only jckSaveRaw is created here; the other two final check boxes are assigned in the
     * constructor.
     */
    private final JCheckBox jckSaveFiltered, jckSaveUnfiltered, jckSaveRaw = new JCheckBox();
    private final JCheckBox jckFileSize, jckDataSocket, jckTimeSorting;

    private final JLabel jlFileFormat, jlEnergyFormat, jlSavingOption;
    private final JComboBox jcbFileFormat;
    private final ButtonGroup bgEnergyFormat;
    private final JRadioButton jrbAdcch, jrbCalib, jrbBoth;

    private final ButtonGroup bgSavingOption;
    private final JRadioButton jrbSingleFile, jrbNChFiles;

    private final JSpinner jsFileSize;
    private final SpinnerModel smFileSize;

    private final Font defFont;

    public ListSavingPanel(CompassView view) {
        super(view);
        jckSaveUnfiltered = new JCheckBox();
        jckSaveFiltered = new JCheckBox();

        jckFileSize = new JCheckBox();
        jckDataSocket = new JCheckBox();
        jckTimeSorting = new JCheckBox();

        jlFileFormat = new JLabel();
        jcbFileFormat = new JComboBox<>();

        jlEnergyFormat = new JLabel();
        bgEnergyFormat = new ButtonGroup();
        jrbAdcch = new JRadioButton();
        jrbBoth = new JRadioButton();
        jrbCalib = new JRadioButton();

        // The spinner starts at 10.0 and accepts 0.01 to 1024.0 in steps of 0.01; its value is a
        // Double, which the change listener casts on.
        smFileSize = new SpinnerNumberModel(10.0, 0.01, 1024.0, 0.01);
        jsFileSize = new JSpinner(smFileSize);

        jlSavingOption = new JLabel();
        bgSavingOption = new ButtonGroup();
        jrbSingleFile = new JRadioButton();
        jrbNChFiles = new JRadioButton();

        // Base font for every control: the panel's inherited font enlarged by 4 points, e.g. 12 pt
        // becomes 16 pt; updateFont keeps this size and style.
        defFont = getFont().deriveFont(getFont().getSize() + 4f);

        // All fields must be assigned before init, since initComponents wires listeners on them
        // and pushes model values into them.
        init();
    }

    private void init() {
        // Listeners and initial values come first, then layout, then texts; the labels stay empty
        // until updateResources runs.
        initComponents();
        addComponents();
        updateResources();
    }

    private void initComponents() {
        jckSaveRaw.setFont(defFont);
        jckSaveUnfiltered.setFont(defFont);
        jckSaveFiltered.setFont(defFont);

        jlFileFormat.setFont(defFont);
        jcbFileFormat.setFont(defFont);

        jlEnergyFormat.setFont(defFont);
        jrbAdcch.setFont(defFont);
        jrbCalib.setFont(defFont);
        jrbBoth.setFont(defFont);

        jckFileSize.setFont(defFont);
        jsFileSize.setFont(defFont);
        jckDataSocket.setFont(defFont);

        jlSavingOption.setFont(defFont);
        jrbSingleFile.setFont(defFont);
        jrbNChFiles.setFont(defFont);

        jckTimeSorting.setFont(defFont);

        // Offers every FileFormatList constant, so any format the model holds can be selected by
        // updateFileFormat.
        for (FileFormatList ff : FileFormatList.values()) {
            jcbFileFormat.addItem(ff);
        }

        // Grouping makes the radio buttons mutually exclusive, which the switch-based update
        // methods rely on when they select one button through the group.
        this.bgEnergyFormat.add(jrbAdcch);
        this.bgEnergyFormat.add(jrbCalib);
        this.bgEnergyFormat.add(jrbBoth);

        this.bgSavingOption.add(jrbSingleFile);
        this.bgSavingOption.add(jrbNChFiles);

        AcquisitionModel model = getAcquisitionModel();

        // Unlike the other listeners, this one rereads the flag from the model instead of taking
        // it from the event.
        model.addPropertyChangeListener("saveRaw",
                evt -> this.updateSaveRaw(model.isSaveRaw()));
        // Each property is pushed once right after its listener is registered, so the controls
        // start in step with the model.
        updateSaveRaw(model.isSaveRaw());

        model.addPropertyChangeListener("saveUnfiltered",
                evt -> this.updateSaveUnfiltered((Boolean) evt.getNewValue()));
        updateSaveUnfiltered(model.isSaveUnfiltered());

        model.addPropertyChangeListener("saveFiltered",
                evt -> this.updateSaveFiltered((Boolean) evt.getNewValue()));
        updateSaveFiltered(model.isSaveFiltered());

        model.addPropertyChangeListener("fileFormatList",
                evt -> this.updateFileFormat((FileFormatList) evt.getNewValue()));
        updateFileFormat(model.getFileFormatList());

        model.addPropertyChangeListener("energyFormatList",
                evt -> this.updateEnergyFormatList((EnergyFormatList) evt.getNewValue()));
        updateEnergyFormatList(model.getEnergyFormatList());

        model.addPropertyChangeListener("limitedFileSize",
                evt -> this.updateLimitedFileSize((Boolean) evt.getNewValue()));
        updateLimitedFileSize(model.isLimitedFileSize());

        model.addPropertyChangeListener("fileSize",
                evt -> this.updateFileSize((Double) evt.getNewValue()));
        updateFileSize(model.getFileSize());

        model.addPropertyChangeListener("dataSocket",
                evt -> this.updateDataSocket((Boolean) evt.getNewValue()));
        updateDataSocket(model.isDataSocket());

        model.addPropertyChangeListener("savingOptionList",
                evt -> this.updateSavingOptionList((SavingOptionList) evt.getNewValue()));
        updateSavingOptionList(model.getSavingOptionList());

        model.addPropertyChangeListener("listTimeSorting",
                evt -> this.updateTimeSorting((Boolean) evt.getNewValue()));
        updateTimeSorting(model.isListTimeSorted());

        // Control-to-model direction. Programmatic setSelected and ButtonGroup.setSelected fire no
        // action events, so the model-to-control updates above don't echo back through these
        // listeners.
        jckSaveRaw.addActionListener(evt -> model.setSaveRaw(jckSaveRaw.isSelected()));

        jckSaveUnfiltered.addActionListener(evt -> model.setSaveUnfiltered(jckSaveUnfiltered.isSelected()));

        jckSaveFiltered.addActionListener(evt -> model.setSaveFiltered(jckSaveFiltered.isSelected()));

        jcbFileFormat.addActionListener(evt -> model.setFileFormatList((FileFormatList) jcbFileFormat.getSelectedItem()));

        // A radio button forwards only when it ends up selected, so each click writes the option
        // that was clicked.
        jrbSingleFile.addActionListener(evt -> {
            if (!jrbSingleFile.isSelected()) {
                return;
            }
            model.setSavingOptionList(SavingOptionList.SINGLEFILE);
        });

        jrbNChFiles.addActionListener(evt -> {
            if (!jrbNChFiles.isSelected()) {
                return;
            }
            model.setSavingOptionList(SavingOptionList.NCHFILES);
        });

        jrbAdcch.addActionListener(evt -> {
            if (!jrbAdcch.isSelected()) {
                return;
            }
            model.setEnergyFormatList(EnergyFormatList.ADCCH);
        });

        jrbCalib.addActionListener(evt -> {
            if (!jrbCalib.isSelected()) {
                return;
            }
            model.setEnergyFormatList(EnergyFormatList.CALIB);
        });

        jrbBoth.addActionListener(evt -> {
            if (!jrbBoth.isSelected()) {
                return;
            }
            model.setEnergyFormatList(EnergyFormatList.BOTH);
        });

        jckFileSize.addActionListener(evt -> model.setLimitedFileSize(jckFileSize.isSelected()));

        // Runs on any change of the spinner model, including the setValue in updateFileSize, so
        // model-driven size changes also pass back through model.setFileSize.
        smFileSize.addChangeListener(e -> {
            double value = ((Double) smFileSize.getValue());
            model.setFileSize(value);
        });

        jckDataSocket.addActionListener(evt -> model.setDataSocket(jckDataSocket.isSelected()));

        jckTimeSorting.addActionListener(evt -> model.setListTimeSorting(jckTimeSorting.isSelected()));

        // In OFFLINE_LIST the enabling of the raw and unfiltered check boxes depends on the
        // offline list level, so a level change must re-evaluate enabling.
        getModel().getOfflineModel().addPropertyChangeListener("offlineListLevel",
                evt -> updateEditable(getCurrentState()));
    }

    private void addComponents() {
        // Wraps the single-file radio button and the time-sorting check box in a nested panel that
        // is added as one cell of the main grid, keeping time sorting beside the option it
        // requires.
        JPanel jpSingleFile = new JPanel();
        new GridBagUtility(jpSingleFile).insets(0).maxColumns(1).fillHorizontal().horizontalWeight(1.0)
                .width(1).anchorLeft()
                .add(jrbSingleFile).add(jckTimeSorting);

        this.setLayout(new GridBagLayout());
        new GridBagUtility(this).insets(5).maxColumns(6).fillHorizontal().horizontalWeight(1.0)
                .width(2).add(jckSaveRaw).add(jckSaveUnfiltered).add(jckSaveFiltered)
                .width(1).add(jlFileFormat).add(jcbFileFormat).horizontalFiller()
                .add(jckFileSize).add(jsFileSize).horizontalFiller()
                .add(jlSavingOption).add(jpSingleFile).add(jrbNChFiles).width(3).horizontalFiller().horizontalSeparator(true)
                .width(2).add(jckDataSocket).width(4).horizontalFiller().horizontalSeparator(true)
                .width(1).add(jlEnergyFormat).add(jrbAdcch).add(jrbCalib).add(jrbBoth).width(2).horizontalFiller();
    }

    /**
     * Reruns updateEditable because the save flags decide whether the file and energy controls are
     * enabled.
     */
    private void updateSaveRaw(boolean selected) {
        this.jckSaveRaw.setSelected(selected);
        this.updateEditable(this.getCurrentState());
    }

    private void updateSaveUnfiltered(boolean selected) {
        this.jckSaveUnfiltered.setSelected(selected);
        this.updateEditable(this.getCurrentState());
    }

    private void updateSaveFiltered(boolean selected) {
        this.jckSaveFiltered.setSelected(selected);
        this.updateEditable(this.getCurrentState());
    }

    /**
     * Reruns updateEditable because the size spinner is enabled only while this flag is set.
     */
    private void updateLimitedFileSize(boolean selected) {
        this.jckFileSize.setSelected(selected);
        this.updateEditable(this.getCurrentState());
    }

    /**
     * This method, updateFileFormat and updateEnergyFormatList skip updateEditable, since no
     * enabling rule reads the size, file format or energy format.
     */
    private void updateFileSize(double size) {
        this.smFileSize.setValue(size);
    }

    private void updateFileFormat(FileFormatList format) {
        this.jcbFileFormat.setSelectedItem(format);
    }

    /**
     * Maps the enum to its radio button; a value without a case leaves the selection unchanged,
     * and a null value throws from the switch.
     */
    private void updateEnergyFormatList(EnergyFormatList format) {
        switch (format) {
            case ADCCH:
                bgEnergyFormat.setSelected(jrbAdcch.getModel(), true);
                break;
            case CALIB:
                bgEnergyFormat.setSelected(jrbCalib.getModel(), true);
                break;
            case BOTH:
                bgEnergyFormat.setSelected(jrbBoth.getModel(), true);
                break;
        }
    }

    /**
     * Reruns updateEditable because time sorting can be enabled only with SINGLEFILE.
     */
    private void updateSavingOptionList(SavingOptionList option) {
        switch (option) {
            case SINGLEFILE:
                bgSavingOption.setSelected(jrbSingleFile.getModel(), true);
                break;
            case NCHFILES:
                bgSavingOption.setSelected(jrbNChFiles.getModel(), true);
                break;
        }
        this.updateEditable(this.getCurrentState());
    }

    /**
     * The data socket flag alone keeps the energy format enabled, hence the updateEditable call.
     */
    private void updateDataSocket(boolean selected) {
        this.jckDataSocket.setSelected(selected);
        this.updateEditable(this.getCurrentState());
    }

    private void updateTimeSorting(boolean selected) {
        this.jckTimeSorting.setSelected(selected);
        this.updateEditable(this.getCurrentState());
    }

    /**
     * Computes enabling in two stages, a base flag from the application state and then per-control
     * conditions on top, all read fresh from the models on each call.
     */
    private void updateEditable(ApplicationState current) {
        AcquisitionModel acq = getAcquisitionModel();

        final boolean enabled;
        // ONLINE and LIST_OPEN allow editing; the two offline states allow it only once an offline
        // run name is set; every other state, including LIST_IMPORTING, disables all controls.
        switch (current) {
            case ONLINE:
            case LIST_OPEN:
                enabled = true;
                break;
            case OFFLINE_BUFFERS:
            case OFFLINE_LIST:
                enabled = getModel().getOfflineModel().getOfflineRunName() != null;
                break;
            default:
                enabled = false;
                break;
        }

        // In OFFLINE_LIST the offline list level limits the save boxes: level RAW enables raw,
        // unfiltered and filtered; level FILTERED enables only filtered; any other level enables
        // unfiltered and filtered. The data socket there also needs a sorted source list.
        jckSaveRaw.setEnabled(enabled && (current != ApplicationState.OFFLINE_LIST || getModel().getOfflineModel().getOfflineListLevel() == FilteringLevel.RAW));
        jckSaveUnfiltered.setEnabled(enabled && (current != ApplicationState.OFFLINE_LIST || getModel().getOfflineModel().getOfflineListLevel() != FilteringLevel.FILTERED));
        jckSaveFiltered.setEnabled(enabled);
        jckDataSocket.setEnabled(enabled && (current != ApplicationState.OFFLINE_LIST || getModel().getOfflineModel().isOfflineListSourceSorted()));

        // File-related controls need at least one save flag; e.g. with raw, unfiltered and
        // filtered all off, format, size limit and saving option are disabled even in ONLINE.
        final boolean fileOutputEnabled = enabled && (acq.isSaveRaw() || acq.isSaveUnfiltered() || acq.isSaveFiltered());
        jlFileFormat.setEnabled(fileOutputEnabled);
        jcbFileFormat.setEnabled(fileOutputEnabled);

        jckFileSize.setEnabled(fileOutputEnabled);
        // The size spinner additionally needs the model's limited-file-size flag.
        jsFileSize.setEnabled(fileOutputEnabled && acq.isLimitedFileSize());

        jlSavingOption.setEnabled(fileOutputEnabled);
        // Single-file output in OFFLINE_LIST also requires a single-file source list.
        jrbSingleFile.setEnabled(fileOutputEnabled && (current != ApplicationState.OFFLINE_LIST || getModel().getOfflineModel().isOfflineListSourceSingle()));
        jrbNChFiles.setEnabled(fileOutputEnabled);

        // Time sorting needs the single-file option, SINGLES coincidence mode and no event
        // building, and is never enabled in OFFLINE_LIST; the coincidence and event-building
        // settings are only read here, so their changes take effect when updateEditable next runs.
        final boolean timeSortingEnabled = enabled && (acq.getSavingOptionList() == SavingOptionList.SINGLEFILE)
                && (this.view.getModel().getConfiguration().getTimeCorrelationsModel().getCoincidenceMode() == CoincidenceMode.SINGLES)
                && (this.view.getModel().getConfiguration().getVirtualChannelsModel().getEvtBldMode() == EvtBldMode.NONE);
        jckTimeSorting.setEnabled(timeSortingEnabled && (current != ApplicationState.OFFLINE_LIST));

        // The data socket flag counts here too, so socket output alone keeps the energy format
        // enabled.
        final boolean energyEnabled = enabled && (acq.isSaveRaw() || acq.isSaveUnfiltered()
                || acq.isSaveFiltered() || acq.isDataSocket());
        jlEnergyFormat.setEnabled(energyEnabled);
        jrbAdcch.setEnabled(energyEnabled);
        jrbCalib.setEnabled(energyEnabled);
        jrbBoth.setEnabled(energyEnabled);

        // time sorting and data socket are hidden while a list file is imported or open
        EnumSet<ApplicationState> noVisibilityStates = EnumSet.of(
                ApplicationState.LIST_IMPORTING,
                ApplicationState.LIST_OPEN);
        // Visibility is independent of enabling: in LIST_OPEN the data socket is enabled by state
        // yet hidden.
        jckTimeSorting.setVisible(!noVisibilityStates.contains(current));
        jckDataSocket.setVisible(!noVisibilityStates.contains(current));
    }

    @Override
    protected void onStateChange(PropertyChangeEvent e) {
        // Applies the new state carried by the event instead of calling getCurrentState.
        this.updateEditable((ApplicationState) e.getNewValue());
    }

    @Override
    public void updateResources() {
        // Texts are looked up by key on each call, so rerunning this method relabels every
        // control.
        jckSaveRaw.setText(I18n.getString("view.configuration.output.saveraw.name"));
        jckSaveUnfiltered.setText(I18n.getString("view.configuration.output.saveunfiltered.name"));
        jckSaveFiltered.setText(I18n.getString("view.configuration.output.savefiltered.name"));

        jlFileFormat.setText(I18n.getString("view.configuration.output.fileformat.name"));

        jckFileSize.setText(I18n.getString("view.configuration.output.limitedfilesize"));

        jlSavingOption.setText(I18n.getString("view.configuration.output.savingoption.name"));
        jrbSingleFile.setText(I18n.getString("view.configuration.output.savingoption.singlefile"));
        jrbNChFiles.setText(I18n.getString("view.configuration.output.savingoption.nchfiles"));
        jckTimeSorting.setText(I18n.getString("view.configuration.output.savingoption.timesorting"));

        jckDataSocket.setText(I18n.getString("view.configuration.output.socket.name"));

        jlEnergyFormat.setText(I18n.getString("view.configuration.output.energyformat.name"));
        jrbAdcch.setText(I18n.getString("view.configuration.output.energyformat.adcch"));
        jrbCalib.setText(I18n.getString("view.configuration.output.energyformat.calib"));
        jrbBoth.setText(I18n.getString("view.configuration.output.energyformat.both"));
    }

    @Override
    public void updateFont(String fontName) {
        // A null name restores defFont; otherwise the named family gets defFont's style and size,
        // e.g. a 16 pt plain base gives a 16 pt plain font of the new family.
        Font font;
        if (fontName != null) {
            font = new Font(fontName, defFont.getStyle(), defFont.getSize());
        } else {
            font = defFont;
        }
        jckSaveRaw.setFont(font);
        jckSaveUnfiltered.setFont(font);
        jckSaveFiltered.setFont(font);

        jlFileFormat.setFont(font);
        jcbFileFormat.setFont(font);

        jlEnergyFormat.setFont(font);
        jrbAdcch.setFont(font);
        jrbCalib.setFont(font);
        jrbBoth.setFont(font);

        jckFileSize.setFont(font);
        jsFileSize.setFont(font);
        jckDataSocket.setFont(font);

        jlSavingOption.setFont(font);
        jrbSingleFile.setFont(font);
        jrbNChFiles.setFont(font);
        jckTimeSorting.setFont(font);
    }
}
