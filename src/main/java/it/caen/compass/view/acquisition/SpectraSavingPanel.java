/*
 * A Swing panel that edits the spectrum-saving options held in the acquisition model: saving on
 * stop, periodic saving with its period, ROOT saving, and, for each spectrum type that allows
 * saving, an enable checkbox and a file-format combo box. The constructor builds the per-type
 * widgets, and init then sets fonts, wires model listeners, lays out the grid and sets texts.
 * Model property changes push values into the widgets and re-run updateEditable, while widget
 * actions write the values back to the model. Application-state changes arrive through
 * onStateChange, which recomputes which widgets are enabled and which are visible.
 */
package it.caen.compass.view.acquisition;

import it.caen.compass.model.AcquisitionModel;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.DppType;
import it.caen.compass.model.FileFormatSpectrum;
import it.caen.compass.model.I18n;
import it.caen.compass.model.SpectrumType;
import it.caen.compass.model.filters.CoincidenceMode;
import it.caen.compass.view.CompassView;
import it.caen.compass.view.JCBFileFormatSpectrum;
import it.caen.compass.view.utils.GridBagUtility;

import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

public class SpectraSavingPanel extends AbstractSavingPanel {

    private final JCheckBox jckSaveSpectraOnStop;
    private final JCheckBox jckPeriodicSpectraSaving;
    private final JSpinner jsSpectraAutomaticSavePeriod;
    private final SpinnerModel smSpectraAutomaticSavePeriod;
    /**
     * Each per-type map has entries only for spectrum types whose isSavingEnabled() is true, so
     * every loop over these maps skips the other types.
     */
    private final Map<SpectrumType, JCheckBox> spectrumTypeSavingEnabledMap =
            new EnumMap<>(SpectrumType.class);
    private final Map<SpectrumType, JLabel> jlFFSMap = new EnumMap<>(SpectrumType.class);
    private final Map<SpectrumType, JCBFileFormatSpectrum> jcbFFSMap =
            new EnumMap<>(SpectrumType.class);
    /**
     * The format listeners are kept here so that updateResources can detach them while it rebuilds
     * the combo items, and then attach the same instances again.
     */
    private final Map<SpectrumType, ActionListener> alFFSMap =
            new EnumMap<>(SpectrumType.class);
    private final JCheckBox jckROOTSavingEnabled;

    private final Font defFont;

    public SpectraSavingPanel(CompassView view) {
        super(view);

        // instantiate components
        jckSaveSpectraOnStop = new JCheckBox();
        jckPeriodicSpectraSaving = new JCheckBox();
        jckROOTSavingEnabled = new JCheckBox();
        // Starts at 10.0, with a range of 0.1 to 86400.0 and a step of 0.1; the values are
        // doubles, which the change listener in initComponents depends on.
        smSpectraAutomaticSavePeriod = new SpinnerNumberModel(10.0, 0.1, 86400.0, 0.1);
        jsSpectraAutomaticSavePeriod = new JSpinner(smSpectraAutomaticSavePeriod);
        for (SpectrumType type : SpectrumType.values()) {
            if (type.isSavingEnabled()) {
                spectrumTypeSavingEnabledMap.put(type, new JCheckBox());
                jlFFSMap.put(type, new JLabel("File format:"));
                jcbFFSMap.put(type, new JCBFileFormatSpectrum(type));
                // The listener reads the combo's selection when the event fires, so it always
                // stores whatever format is selected at that moment for this type.
                alFFSMap.put(
                        type,
                        event -> getAcquisitionModel()
                                .setFileFormatSpectrum(
                                        (FileFormatSpectrum) jcbFFSMap.get(type).getSelectedItem(), type));
            }
        }

        // The font is four points larger than the panel's own font and must be set before init(),
        // because initComponents applies it to every widget.
        defFont = getFont().deriveFont(getFont().getSize() + 4f);
        init();
    }

    @Override
    protected void onStateChange(PropertyChangeEvent e) {
        // Enabling is computed before visibility; the two methods are independent and both read
        // the same new state.
        updateEditable((ApplicationState) e.getNewValue());
        updateVisibility((ApplicationState) e.getNewValue());
    }

    private void updateVisibility(ApplicationState current) {
        // While a spectrum or spectra sum is being imported or is open, the acquisition-saving
        // controls are hidden.
        EnumSet<ApplicationState> noVisibilityStates = EnumSet
                .of(ApplicationState.SPECTRUM_IMPORTING, ApplicationState.SPECTRUM_OPEN,
                        ApplicationState.SPECTRASUM_IMPORTING, ApplicationState.SPECTRASUM_OPEN);
        boolean visible = !noVisibilityStates.contains(current);

        jckSaveSpectraOnStop.setVisible(visible);
        jckPeriodicSpectraSaving.setVisible(visible);
        jsSpectraAutomaticSavePeriod.setVisible(visible);
        jckROOTSavingEnabled.setVisible(visible);

        for (SpectrumType type : spectrumTypeSavingEnabledMap.keySet()) {
            spectrumTypeSavingEnabledMap.get(type).setVisible(visible);
            // With a list file open, the DELTA_T row is hidden, and so is the PSD row when the
            // imported list has no PSD data; the label is left to the second loop.
            if (current == ApplicationState.LIST_OPEN) {
                if (type == SpectrumType.DELTA_T) {
                    spectrumTypeSavingEnabledMap.get(type).setVisible(false);
                    jcbFFSMap.get(type).setVisible(false);
                }
                if (type == SpectrumType.PSD && !getModel().getImportModel().getListHasPSD()) {
                    spectrumTypeSavingEnabledMap.get(type).setVisible(false);
                    jcbFFSMap.get(type).setVisible(false);
                }
            }
        }

        // This loop first sets every combo back to visible, so the LIST_OPEN hiding of the DELTA_T
        // and PSD combos has to be repeated here or it would be undone.
        for (SpectrumType type : jcbFFSMap.keySet()) {
            jlFFSMap.get(type).setVisible(visible);
            jcbFFSMap.get(type).setVisible(visible);

            if (current == ApplicationState.LIST_OPEN) {
                switch (type) {
                    case DELTA_T:
                        jcbFFSMap.get(type).setVisible(false);
                        break;
                    case PSD:
                        if (!getModel().getImportModel().getListHasPSD()) {
                            jcbFFSMap.get(type).setVisible(false);
                        }
                        break;
                    case ENERGY_PSD:
                    case ENERGY_ENERGY:
                    case TOF_ENERGY:
                    default:
                        break;
                }
            }
        }
    }

    private void updateEditable(ApplicationState current) {
        AcquisitionModel acq = getAcquisitionModel();
        boolean enabledByState;
        switch (current) {
            // Acquisition and list replay always allow editing; offline buffer and list modes
            // allow it only once an offline run name exists; every other state disables these
            // controls.
            case ONLINE:
            case LIST_OPEN:
                enabledByState = true;
                break;
            case OFFLINE_BUFFERS:
            case OFFLINE_LIST:
                enabledByState = getModel().getOfflineModel().getOfflineRunName() != null;
                break;
            default:
                enabledByState = false;
                break;
        }
        final boolean enabled = enabledByState;

        jckSaveSpectraOnStop.setEnabled(enabled);
        jckPeriodicSpectraSaving.setEnabled(enabled);
        // The period is editable only when periodic saving is on, so the spinner tracks the
        // checkbox through the update* methods that call back into this method.
        jsSpectraAutomaticSavePeriod
                .setEnabled(enabled && acq.isPeriodicSpectraSaving());
        // Per-type saving needs at least one saving mode. For example, ONLINE with save-on-stop
        // false and periodic true gives savingEnabled true; with both false, every per-type
        // checkbox is disabled.
        boolean savingEnabled = enabled &&
                (acq.isSaveSpectraOnStop() || acq.isPeriodicSpectraSaving());

        List<Board> boardList = getModel().getConfiguration().getBoardList();
        // hasPSD is true only when at least one active board runs DPP_PSD firmware; inactive PSD
        // boards are not counted.
        final boolean hasPSD = boardList.stream()
                .anyMatch(b -> b.getDppType() == DppType.DPP_PSD && b.isActive());
        final CoincidenceMode coincMode =
                getModel().getConfiguration().getTimeCorrelationsModel().getCoincidenceMode();
        // Spectra that need correlated events (DELTA_T, ENERGY_PSD, ENERGY_ENERGY, TOF_ENERGY) are
        // gated on the coincidence mode not being SINGLES.
        final boolean notSingle = coincMode != CoincidenceMode.SINGLES;

        // Each checkbox is enabled by savingEnabled plus its data requirement: PSD needs hasPSD,
        // ENERGY_PSD needs both hasPSD and notSingle, and the other types fall to the default
        // branch.
        for (SpectrumType type : spectrumTypeSavingEnabledMap.keySet()) {
            switch (type) {
                case DELTA_T:
                    spectrumTypeSavingEnabledMap.get(type)
                            .setEnabled(savingEnabled && notSingle);
                    break;
                case PSD:
                    spectrumTypeSavingEnabledMap.get(type)
                            .setEnabled(savingEnabled && hasPSD);
                    break;
                case ENERGY_PSD:
                    spectrumTypeSavingEnabledMap.get(type)
                            .setEnabled(savingEnabled && hasPSD && notSingle);
                    break;
                case ENERGY_ENERGY:
                    spectrumTypeSavingEnabledMap.get(type)
                            .setEnabled(savingEnabled && notSingle);
                    break;
                case TOF_ENERGY:
                    spectrumTypeSavingEnabledMap.get(type)
                            .setEnabled(savingEnabled && notSingle);
                    break;
                default:
                    spectrumTypeSavingEnabledMap.get(type).setEnabled(savingEnabled);
            }
        }

        jckROOTSavingEnabled.setEnabled(savingEnabled);

        for (SpectrumType type : jcbFFSMap.keySet()) {
            // A format can still be chosen with saving off, for exporting already loaded spectra:
            // in offline spectra mode once a run name exists, when the single opened spectrum is
            // of this type, or when a spectra sum is open.
            boolean spectrumEditable = (current == ApplicationState.OFFLINE_SPECTRA &&
                    getModel().getOfflineModel().getOfflineRunName() != null) ||
                    (current == ApplicationState.SPECTRUM_OPEN &&
                            getModel().getImportModel().getImportSpectrumType() == type) ||
                    current == ApplicationState.SPECTRASUM_OPEN;
            // This differs from spectrumEditable only in SPECTRUM_OPEN, where it holds for every
            // type and not just the imported one.
            boolean labelEditable = (current == ApplicationState.OFFLINE_SPECTRA &&
                    getModel().getOfflineModel().getOfflineRunName() != null) ||
                    (current == ApplicationState.SPECTRUM_OPEN) ||
                    current == ApplicationState.SPECTRASUM_OPEN;

            switch (type) {
                case DELTA_T:
                    jcbFFSMap.get(type).setEnabled(
                            (savingEnabled || spectrumEditable) && notSingle);
                    jlFFSMap.get(type).setEnabled(
                            (savingEnabled || spectrumEditable) && notSingle);
                    break;
                case PSD:
                    jcbFFSMap.get(type).setEnabled(
                            (savingEnabled || spectrumEditable) && hasPSD);
                    jlFFSMap.get(type).setEnabled(
                            (savingEnabled || spectrumEditable) && hasPSD);
                    break;
                case ENERGY_PSD:
                    jcbFFSMap.get(type).setEnabled(
                            (savingEnabled || spectrumEditable) && hasPSD && notSingle);
                    jlFFSMap.get(type).setEnabled(
                            (savingEnabled || spectrumEditable) && hasPSD && notSingle);
                    break;
                // Here ENERGY_ENERGY and TOF_ENERGY combos are not gated on notSingle, unlike
                // their checkboxes. For example, in SPECTRUM_OPEN with an ENERGY_ENERGY spectrum
                // imported, savingEnabled is false, but spectrumEditable is true, so the combo is
                // enabled.
                case ENERGY_ENERGY:
                    jcbFFSMap.get(type).setEnabled(
                            (savingEnabled || spectrumEditable));
                    jlFFSMap.get(type).setEnabled(
                            (savingEnabled || labelEditable));
                    break;
                case TOF_ENERGY:
                    jcbFFSMap.get(type).setEnabled(
                            (savingEnabled || spectrumEditable));
                    jlFFSMap.get(type).setEnabled(
                            (savingEnabled || labelEditable));
                    break;
                default:
                    jcbFFSMap.get(type).setEnabled(savingEnabled || spectrumEditable);
                    jlFFSMap.get(type).setEnabled(savingEnabled || labelEditable);
                    break;
            }
        }
    }

    /**
     * Each of these four setters refreshes one widget from the model and then re-evaluates
     * enabling, because the saving flags feed savingEnabled and the spinner's enabled state.
     */
    private void updateSaveSpectraOnStop(boolean selected) {
        jckSaveSpectraOnStop.setSelected(selected);
        updateEditable(getCurrentState());
    }

    private void updateSpectraAutomaticSavePeriod(double period) {
        smSpectraAutomaticSavePeriod.setValue(period);
        updateEditable(getCurrentState());
    }

    private void updatePeriodicSpectraSaving(boolean selected) {
        jckPeriodicSpectraSaving.setSelected(selected);
        updateEditable(getCurrentState());
    }

    private void updateROOTSavingEnabled(boolean selected) {
        jckROOTSavingEnabled.setSelected(selected);
        updateEditable(getCurrentState());
    }

    /**
     * Copies each type's stored format into its combo; it is called after listener registration
     * and again after updateResources refills the items.
     */
    private void updateFileFormatSpectrum() {
        AcquisitionModel am = getAcquisitionModel();
        for (SpectrumType type : jcbFFSMap.keySet()) {
            JCBFileFormatSpectrum cbffs = jcbFFSMap.get(type);
            cbffs.setSelectedItem(am.getFileFormatSpectrum(type));
        }
    }

    /**
     * Sets each per-type checkbox from the model; it runs for every spectrumTypeEventSavingEnabled
     * change, whichever type changed.
     */
    private void updateSpectraTypeSavingEnabled() {
        AcquisitionModel am = getAcquisitionModel();
        for (SpectrumType type : spectrumTypeSavingEnabledMap.keySet()) {
            JCheckBox cb = spectrumTypeSavingEnabledMap.get(type);
            cb.setSelected(am.isSpectrumTypeEventSavingEnabled(type));
        }
    }

    /**
     * initComponents must run before updateResources, since updateResources removes and re-adds
     * the format listeners that initComponents first attaches.
     */
    private void init() {
        initComponents();
        addComponents();
        updateResources();
    }

    private void addComponents() {
        // set layout
        setLayout(new GridBagLayout());
        // The grid uses four columns: save-on-stop with a filler, periodic saving with its
        // spinner, then a separator, then the ROOT checkbox spanning three columns with a filler.
        GridBagUtility grid = new GridBagUtility(this)
                .insets(5)
                .maxColumns(4)
                .fillHorizontal()
                .horizontalWeight(1.0)
                .width(1)
                .add(jckSaveSpectraOnStop).horizontalFiller()
                .add(jckPeriodicSpectraSaving).add(jsSpectraAutomaticSavePeriod)
                .horizontalSeparator(true)
                .add(jckROOTSavingEnabled).width(3).horizontalFiller();

        // Rows follow the enum's declaration order; the containsKey check drops types that do not
        // allow saving. Each row holds a checkbox, a filler, a label and a combo.
        for (SpectrumType type : SpectrumType.values()) {

            if (spectrumTypeSavingEnabledMap.containsKey(type)) {

                JCheckBox cb = spectrumTypeSavingEnabledMap.get(type);
                grid.width(1).add(cb);

                JCBFileFormatSpectrum cbffs = jcbFFSMap.get(type);
                JLabel lffs = jlFFSMap.get(type);
                grid.horizontalFiller().add(lffs).add(cbffs);
            }
        }
    }

    private void initComponents() {

        // set font
        jckSaveSpectraOnStop.setFont(defFont);
        jckPeriodicSpectraSaving.setFont(defFont);
        jsSpectraAutomaticSavePeriod.setFont(defFont);
        jckROOTSavingEnabled.setFont(defFont);
        for (SpectrumType type : spectrumTypeSavingEnabledMap.keySet()) {
            JCheckBox cb = spectrumTypeSavingEnabledMap.get(type);
            cb.setFont(defFont);
        }
        for (SpectrumType type : jcbFFSMap.keySet()) {
            JCBFileFormatSpectrum cbffs = jcbFFSMap.get(type);
            JLabel lffs = jlFFSMap.get(type);
            // The combos get every file format here, so that updateFileFormatSpectrum below has
            // items to select; updateResources later clears and refills them.
            for (FileFormatSpectrum ff : FileFormatSpectrum.values()) {
                cbffs.addItem(ff);
            }

            lffs.setFont(defFont);
            cbffs.setFont(defFont);
        }

        AcquisitionModel model = getAcquisitionModel();

        // Each model listener is registered and then fed the current value at once, so the widgets
        // start in step with the model instead of waiting for its first change.
        model.addPropertyChangeListener("saveSpectraOnStop",
                event -> updateSaveSpectraOnStop((Boolean) event.getNewValue()));
        updateSaveSpectraOnStop(model.isSaveSpectraOnStop());

        model.addPropertyChangeListener("spectraAutomaticSavePeriod",
                event -> updateSpectraAutomaticSavePeriod((Double) event.getNewValue()));
        updateSpectraAutomaticSavePeriod(model.getSpectraAutomaticSavePeriod());

        model.addPropertyChangeListener("periodicSpectraSaving",
                event -> updatePeriodicSpectraSaving((Boolean) event.getNewValue()));
        updatePeriodicSpectraSaving(model.isPeriodicSpectraSaving());

        model.addPropertyChangeListener("ROOTSavingEnabled",
                event -> updateROOTSavingEnabled((Boolean) event.getNewValue()));
        updateROOTSavingEnabled(model.isROOTSavingEnabled());

        model.addPropertyChangeListener("fileFormatSpectrum",
                event -> updateFileFormatSpectrum());
        updateFileFormatSpectrum();

        model.addPropertyChangeListener("spectrumTypeEventSavingEnabled",
                event -> updateSpectraTypeSavingEnabled());
        updateSpectraTypeSavingEnabled();

        // Action listeners fire only on user interaction, not on setSelected, so the
        // model-to-widget updates above do not send values back through these listeners.
        jckSaveSpectraOnStop.addActionListener(
                event -> model.setSaveSpectraOnStop(jckSaveSpectraOnStop.isSelected()));

        jckPeriodicSpectraSaving.addActionListener(
                event -> model.setPeriodicSpectraSaving(jckPeriodicSpectraSaving.isSelected()));

        jckROOTSavingEnabled.addActionListener(
                event -> model.setROOTSavingEnabled(jckROOTSavingEnabled.isSelected()));

        smSpectraAutomaticSavePeriod.addChangeListener(e -> {
            // The cast depends on the spinner model holding Double values, as set up in the
            // constructor.
            double value = (double) smSpectraAutomaticSavePeriod.getValue();
            model.setSpectraAutomaticSavePeriod(value);
        });

        for (SpectrumType type : spectrumTypeSavingEnabledMap.keySet()) {
            JCheckBox cb = spectrumTypeSavingEnabledMap.get(type);
            // The loop variable is captured per iteration, so each checkbox writes its own
            // spectrum type to the model.
            cb.addActionListener(e -> {
                Boolean selected = ((JCheckBox) e.getSource()).isSelected();
                model.setSpectrumTypeEventSavingEnabled(type, selected);
            });
        }
        for (SpectrumType type : jcbFFSMap.keySet()) {
            JCBFileFormatSpectrum cbffs = jcbFFSMap.get(type);
            cbffs.addActionListener(alFFSMap.get(type));
        }
    }


    /**
     * Sets the localized texts and rebuilds the format combo items, so that their rendering is
     * refreshed, then restores the selections from the model.
     */
    @Override
    public void updateResources() {
        jckSaveSpectraOnStop
                .setText(I18n.getString("view.configuration.output.savespectraonstop.name"));
        jckPeriodicSpectraSaving
                .setText(I18n.getString("view.configuration.output.spectraautomaticsave.name"));
        jckROOTSavingEnabled
                .setText(I18n.getString("view.configuration.output.rootsavingenabled.name"));
        for (SpectrumType type : spectrumTypeSavingEnabledMap.keySet()) {
            JCheckBox cb = spectrumTypeSavingEnabledMap.get(type);
            cb.setText(type.getI18n());
        }

        for (SpectrumType type : jcbFFSMap.keySet()) {
            JCBFileFormatSpectrum cbffs = jcbFFSMap.get(type);
            JLabel lffs = jlFFSMap.get(type);
            lffs.setText(I18n.getString("view.configuration.output.fileformat.name"));
            // The format listener is detached while the items are cleared and refilled, because
            // removing items can change the selection, and that selection, which may be null, must
            // not be written to the model.
            cbffs.removeActionListener(alFFSMap.get(type));
            cbffs.removeAllItems();
        }

        for (SpectrumType type : jcbFFSMap.keySet()) {
            JCBFileFormatSpectrum cbffs = jcbFFSMap.get(type);
            for (FileFormatSpectrum ff : FileFormatSpectrum.values()) {
                cbffs.addItem(ff);
            }
            cbffs.addActionListener(alFFSMap.get(type));
        }
        // Refilling leaves each combo's selection unrelated to the model, so the stored formats
        // are selected again after the listeners are back.
        updateFileFormatSpectrum();
    }

    /**
     * A null name keeps the default enlarged font; otherwise the named family is used with
     * defFont's style and size, so only the typeface changes.
     */
    @Override
    public void updateFont(String fontName) {
        Font font;
        if (fontName != null) {
            font = new Font(fontName, defFont.getStyle(), defFont.getSize());
        } else {
            font = defFont;
        }

        for (SpectrumType type : spectrumTypeSavingEnabledMap.keySet()) {
            JCheckBox cb = spectrumTypeSavingEnabledMap.get(type);
            cb.setFont(font);
        }

        for (SpectrumType type : jcbFFSMap.keySet()) {
            JCBFileFormatSpectrum cbffs = jcbFFSMap.get(type);
            JLabel lffs = jlFFSMap.get(type);
            cbffs.setFont(font);
            lffs.setFont(font);
        }

        jckPeriodicSpectraSaving.setFont(font);
        jckSaveSpectraOnStop.setFont(font);
        jckROOTSavingEnabled.setFont(font);
        jsSpectraAutomaticSavePeriod.setFont(font);
    }
}
