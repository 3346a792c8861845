/*
 * Keeps a panel of Swing controls and the configuration's VirtualChannelsModel in step, in both
 * directions. Each control's listener reads or parses its value and calls the matching model
 * setter. Each model property listener calls an update method that copies the stored value back
 * into its control, so changes made elsewhere also show here. updateStatus enables controls from
 * the application state and the event-building mode, and updateChannelList refills the eight
 * reference-channel combo boxes when boards or labels change. The constructor must create every
 * component before init wires the listeners and lays out the panel.
 */
package it.caen.compass.view.configuration;

import it.caen.compass.controller.filters.ReferenceChannelMarshaller;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.I18n;
import it.caen.compass.model.VirtualChannelsModel;
import it.caen.compass.model.filters.EvtBldMode;
import it.caen.compass.view.CompassView;
import it.caen.compass.view.statistics.VirtualChannelStatisticsTableModel;
import it.caen.compass.view.utils.GridBagUtility;
import it.caen.compass.view.utils.TableBuilder;

import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableModel;

/**
 * Keeps no setting values of its own: every control reads from and writes to the
 * VirtualChannelsModel reached through view.
 */
public class VirtualChannelsPanel extends JPanel
{
    /**
     * Kept so each method can fetch the configuration again when it runs, rather than holding a
     * copy of it.
     */
    private final CompassView view;

    private final JPanel jpEventBuilding;
    private final JLabel jlEvtBldMode;
    private final JLabel jlEvtBldNCh;
    private final JLabel jlEvtBldChannels;
    private final JLabel jlEvtBldMajority;
    private final JLabel jlEvtBldTimeWindow;
    private final JComboBox jcbEvtBldMode;
    /**
     * Eight reference-channel selectors; slot i matches index i of the model's evtBldChannels, and
     * only the first evtBldNCh of them are shown.
     */
    private final JComboBox[] jcbEvtBldChannels;
    private final JSpinner jsEvtBldNCh;
    private final JSpinner jsEvtBldMajority;
    /**
     * The arrow buttons step 2, 4, 6, 8 from a start of 2, so channel counts move in pairs.
     */
    private final SpinnerNumberModel smEvtBldNCh;
    /**
     * Majority runs from 1 up to the channel count; the maximum starts at 2 and updateStatus
     * resets it to the current count.
     */
    private final SpinnerNumberModel smEvtBldMajority;
    private final JTextField jtfEvtBldTimeWindow;
    /**
     * One listener per channel combo, stored so updateChannelList can detach and reattach the same
     * instance while it rebuilds the items.
     */
    private final ActionListener[] channelActionListener;
    /**
     * A single shared instance, because removal from old boards and channels in onBoardListChange
     * only works with the identical listener object.
     */
    private final PropertyChangeListener labelListener;

    private final JPanel jpVirtualChannelSettings;
    private final JLabel jlEBin;
    private final JLabel jlPSDBin;
    private final JLabel jlTBin;
    private final JLabel jlTOFBin;
    private final JLabel jlE2dBin;
    private final JLabel jlPSD2dBin;
    private final JLabel jlTmin;
    private final JLabel jlTmax;
    private final JLabel jlTOFmin;
    private final JLabel jlTOFmax;
    private final JComboBox jcbEBin;
    private final JComboBox jcbPSDBin;
    private final JComboBox jcbTBin;
    private final JComboBox jcbTOFBin;
    private final JComboBox jcbE2dBin;
    private final JComboBox jcbPSD2dBin;
    private final JTextField jtfTmin;
    private final JTextField jtfTmax;
    private final JTextField jtfTOFmin;
    private final JTextField jtfTOFmax;

    private final JPanel jpVirtualChannelCalibration;
    private final JLabel jlCoarseGain;
    private final JLabel jlCalibrationC0;
    private final JLabel jlCalibrationC1;
    private final JLabel jlCalibrationC2;
    private final JLabel jlCalibrationUnit;
    private final JTextField jtfCalibrationC0;
    private final JTextField jtfCalibrationC1;
    private final JTextField jtfCalibrationC2;
    private final JComboBox jcbCoarseGain;
    private final JComboBox jcbCalibrationUnit;

    private final JPanel jpVirtualChannelStatistics;
    private final JTable jtVirtualChannelStatistics;
    private final VirtualChannelStatisticsTableModel virtualChannelStatisticsModel;

    /**
     * Taken from the statistics table header before any font change, so updateFont(null) can
     * restore it.
     */
    private final Font defTableFont;
    /**
     * The panel's font made 4 points larger, e.g. 12 points becomes 16; updateFont keeps this
     * style and size when it swaps the family.
     */
    private final Font defFont;

    public VirtualChannelsPanel(CompassView view)
    {
        this.view = view;

        jpEventBuilding = new JPanel();
        jlEvtBldMode = new JLabel();
        jlEvtBldNCh = new JLabel();
        jlEvtBldChannels = new JLabel();
        jlEvtBldMajority = new JLabel();
        jlEvtBldTimeWindow = new JLabel();
        jcbEvtBldMode = new JComboBox();
        // Fixed at eight slots; init, updateStatus and updateChannelList all loop over 0..7 and
        // assume this length.
        jcbEvtBldChannels = new JComboBox[8];
        for (int i = 0; i < 8; i++)
        {
            jcbEvtBldChannels[i] = new JComboBox();
        }
        // Value 2, minimum 2, maximum 8, step 2.
        smEvtBldNCh = new SpinnerNumberModel(2, 2, 8, 2);
        jsEvtBldNCh = new JSpinner(smEvtBldNCh);
        smEvtBldMajority = new SpinnerNumberModel(1, 1, 2, 1);
        jsEvtBldMajority = new JSpinner(smEvtBldMajority);
        jtfEvtBldTimeWindow = new JTextField();
        channelActionListener = new ActionListener[8];
        for (int i = 0; i < 8; i++)
        {
            final JComboBox jcbChannel_i = jcbEvtBldChannels[i];
            final int id = i;
            // Turns the shown label back into a channel identifier and stores it at slot id. The
            // marshaller is built from the board list as it is when the event fires, so labels
            // renamed since the last refill still resolve. An empty selection stores null.
            channelActionListener[i] = (ActionEvent evt) -> {
                Object selectedItem = jcbChannel_i.getSelectedItem();
                String label = (selectedItem == null) ? null : selectedItem.toString();
                ReferenceChannelMarshaller rcm = new ReferenceChannelMarshaller(
                        view.getModel().getConfiguration().getBoardList());
                String identifier = (label == null) ? null : rcm.identifierFromLabel(label);
                view.getModel().getConfiguration().getVirtualChannelsModel()
                        .setEvtBldChannels(id, identifier);
            };
        }
        // Rebuilds every channel combo from the current board list, because the combo items are
        // label strings and go stale when a board or channel label changes.
        labelListener = (PropertyChangeEvent e)
                -> updateChannelList(view.getModel().getConfiguration().getBoardList());
        // A change of application state may change which controls are editable, so the enabled
        // flags are recomputed.
        view.getModel().getStateModel().addCurrentStateListener((PropertyChangeEvent e)
                -> updateStatus());

        jpVirtualChannelSettings = new JPanel();
        jlEBin = new JLabel();
        jlPSDBin = new JLabel();
        jlTBin = new JLabel();
        jlTOFBin = new JLabel();
        jlE2dBin = new JLabel();
        jlPSD2dBin = new JLabel();
        jlTmin = new JLabel();
        jlTmax = new JLabel();
        jlTOFmin = new JLabel();
        jlTOFmax = new JLabel();
        jcbEBin = new JComboBox();
        jcbPSDBin = new JComboBox();
        jcbTBin = new JComboBox();
        jcbTOFBin = new JComboBox();
        jcbE2dBin = new JComboBox();
        jcbPSD2dBin = new JComboBox();
        jtfTmin = new JTextField();
        jtfTmax = new JTextField();
        jtfTOFmin = new JTextField();
        jtfTOFmax = new JTextField();

        jpVirtualChannelCalibration = new JPanel();
        jlCoarseGain = new JLabel();
        jlCalibrationC0 = new JLabel();
        jlCalibrationC1 = new JLabel();
        jlCalibrationC2 = new JLabel();
        jlCalibrationUnit = new JLabel();
        jtfCalibrationC0 = new JTextField();
        jtfCalibrationC1 = new JTextField();
        jtfCalibrationC2 = new JTextField();
        jcbCoarseGain = new JComboBox();
        jcbCalibrationUnit = new JComboBox();

        jpVirtualChannelStatistics = new JPanel();
        virtualChannelStatisticsModel = new VirtualChannelStatisticsTableModel(view.getModel()
                .getConfiguration());
        // The table is built before defTableFont so the header font can be captured from it.
        jtVirtualChannelStatistics = createTable(virtualChannelStatisticsModel);
        defTableFont = jtVirtualChannelStatistics.getTableHeader().getFont();
        // getFont here is the JPanel's inherited font, since no font has been set on this panel
        // yet.
        defFont = getFont().deriveFont(getFont().getSize() + 4.0f);

        // Must run last: it uses defFont and every component created above.
        init();
    }

    private void init()
    {
        jpEventBuilding.setLayout(new GridBagLayout());
        jlEvtBldMode.setFont(defFont);
        jlEvtBldNCh.setFont(defFont);
        jlEvtBldChannels.setFont(defFont);
        jlEvtBldMajority.setFont(defFont);
        jlEvtBldTimeWindow.setFont(defFont);
        jcbEvtBldMode.setFont(defFont);
        for (int i = 0; i < 8; i++)
        {
            jcbEvtBldChannels[i].setFont(defFont);
        }
        jsEvtBldNCh.setFont(defFont);
        jsEvtBldMajority.setFont(defFont);
        jtfEvtBldTimeWindow.setFont(defFont);

        // Cached once for the listener lambdas below, so they keep writing to this Configuration
        // instance.
        Configuration configuration = view.getModel().getConfiguration();

        // Moves labelListener from the old boards to the new ones first, then refills the combos
        // from the new list, so later label edits on the new boards reach updateChannelList.
        configuration.addPropertyChangeListener("boardList", (PropertyChangeEvent evt) -> {
            onBoardListChange((List<Board>) evt.getOldValue(), (List<Board>) evt.getNewValue());
            updateChannelList((List<Board>) evt.getNewValue());
        });

        // The combo lists every EvtBldMode in enum order, and the listener stores whichever one is
        // selected.
        for (EvtBldMode mode : EvtBldMode.values())
        {
            jcbEvtBldMode.addItem(mode);
        }
        jcbEvtBldMode.addActionListener((ActionEvent ev)
                -> configuration.getVirtualChannelsModel()
                        .setEvtBldMode((EvtBldMode) jcbEvtBldMode.getSelectedItem()));
        // Model changes select the matching mode and refresh the enabled state; the call after it
        // syncs the combo with the value already stored.
        configuration.getVirtualChannelsModel().addPropertyChangeListener("evtBldMode",
                (PropertyChangeEvent event) -> updateEvtBldMode());
        updateEvtBldMode();

        // Spinner edits go straight to the model as Integer values, e.g. stepping up from 2 stores
        // 4.
        smEvtBldNCh.addChangeListener((ChangeEvent e) -> {
            Integer value = (Integer) smEvtBldNCh.getValue();
            configuration.getVirtualChannelsModel().setEvtBldNCh(value);
        });
        // The listener casts the new value to int, so the model is expected to fire this property
        // with a non-null Integer.
        configuration.getVirtualChannelsModel().addPropertyChangeListener("evtBldNCh",
                (PropertyChangeEvent event) -> updateEvtBldNCh((int) event.getNewValue()));
        // updateEvtBldNCh also calls updateStatus, so channel visibility and the majority maximum
        // are set from the stored count.
        updateEvtBldNCh(configuration.getVirtualChannelsModel().getEvtBldNCh());

        smEvtBldMajority.addChangeListener((ChangeEvent e) -> {
            Integer value = (Integer) smEvtBldMajority.getValue();
            configuration.getVirtualChannelsModel().setEvtBldMajority(value);
        });
        configuration.getVirtualChannelsModel().addPropertyChangeListener("evtBldMajority",
                (PropertyChangeEvent event) -> updateEvtBldMajority((int) event.getNewValue()));
        updateEvtBldMajority(configuration.getVirtualChannelsModel().getEvtBldMajority());

        // Enter, or loss of focus, commits the text. Double.parseDouble accepts forms such as " 50
        // " or "1e2"; text that fails to parse is replaced with the model's current value, so the
        // field never keeps text the model does not hold.
        jtfEvtBldTimeWindow.addActionListener((ActionEvent e) -> {
            try {
                configuration.getVirtualChannelsModel().setEvtBldTimeWindow(
                        Double.parseDouble(jtfEvtBldTimeWindow.getText()));
            } catch (NumberFormatException ex) {
                updateEvtBldTimeWindow(configuration.getVirtualChannelsModel().getEvtBldTimeWindow());
            }
        });
        // Losing focus posts the same action event as pressing Enter, so a value typed and then
        // left is still committed.
        jtfEvtBldTimeWindow.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
                jtfEvtBldTimeWindow.postActionEvent();
            }
        });
        configuration.getVirtualChannelsModel().addPropertyChangeListener("evtBldTimeWindow",
                (PropertyChangeEvent event) -> updateEvtBldTimeWindow((Double) event.getNewValue()));
        updateEvtBldTimeWindow(configuration.getVirtualChannelsModel().getEvtBldTimeWindow());

        // The evtBldChannels events are cast to IndexedPropertyChangeEvent, so the model must fire
        // indexed events whose index picks the combo to update.
        configuration.getVirtualChannelsModel().addPropertyChangeListener("evtBldChannels",
                (PropertyChangeEvent event) -> {
                    IndexedPropertyChangeEvent e = (IndexedPropertyChangeEvent) event;
                    updateEvtBldChannels((String) e.getNewValue(), e.getIndex());
                });
        // Loads all eight stored identifiers at start; at this point the combos have no items yet,
        // so updateChannelList at the end of init selects them again.
        for (int i = 0; i < 8; i++)
        {
            updateEvtBldChannels(
                    configuration.getVirtualChannelsModel().getEvtBldChannels(i), i);
        }

        jpVirtualChannelSettings.setLayout(new GridBagLayout());
        jlEBin.setFont(defFont);
        jlPSDBin.setFont(defFont);
        jlTBin.setFont(defFont);
        jlTOFBin.setFont(defFont);
        jlE2dBin.setFont(defFont);
        jlPSD2dBin.setFont(defFont);
        jlTmin.setFont(defFont);
        jlTmax.setFont(defFont);
        jlTOFmin.setFont(defFont);
        jlTOFmax.setFont(defFont);
        jcbEBin.setFont(defFont);
        jcbPSDBin.setFont(defFont);
        jcbTBin.setFont(defFont);
        jcbTOFBin.setFont(defFont);
        jcbE2dBin.setFont(defFont);
        jcbPSD2dBin.setFont(defFont);
        jtfTmin.setFont(defFont);
        jtfTmax.setFont(defFont);
        jtfTOFmin.setFont(defFont);
        jtfTOFmax.setFont(defFont);

        // Combo items come from the model's fixed bin-count lists, and each selection is written
        // back as an Integer.
        for (Integer ENERGYBINVALUES : VirtualChannelsModel.ENERGYBINVALUES)
        {
            jcbEBin.addItem(ENERGYBINVALUES);
        }
        jcbEBin.addActionListener((ActionEvent e)
                -> configuration.getVirtualChannelsModel().setVirtualChannelEbin((Integer) jcbEBin
                        .getSelectedItem()));
        configuration.getVirtualChannelsModel().addPropertyChangeListener("virtualChannelEbin",
                (PropertyChangeEvent event) -> updateEBin());
        updateEBin();

        for (Integer PSDBINVALUES : VirtualChannelsModel.PSDBINVALUES)
        {
            jcbPSDBin.addItem(PSDBINVALUES);
        }
        jcbPSDBin.addActionListener((ActionEvent e)
                -> configuration.getVirtualChannelsModel().setVirtualChannelPSDbin((Integer) jcbPSDBin
                        .getSelectedItem()));
        configuration.getVirtualChannelsModel().addPropertyChangeListener("virtualChannelPSDbin",
                (PropertyChangeEvent event) -> updatePSDBin());
        updatePSDBin();

        // The time and TOF bin combos both take their items from TIMEBINVALUES.
        for (Integer TBINVALUES : VirtualChannelsModel.TIMEBINVALUES)
        {
            jcbTBin.addItem(TBINVALUES);
        }
        jcbTBin.addActionListener((ActionEvent e)
                -> configuration.getVirtualChannelsModel().setVirtualChannelTbin((Integer) jcbTBin
                        .getSelectedItem()));
        configuration.getVirtualChannelsModel().addPropertyChangeListener("virtualChannelTbin",
                (PropertyChangeEvent event) -> updateTBin());
        updateTBin();

        for (Integer TOFBINVALUES : VirtualChannelsModel.TIMEBINVALUES)
        {
            jcbTOFBin.addItem(TOFBINVALUES);
        }
        jcbTOFBin.addActionListener((ActionEvent e)
                -> configuration.getVirtualChannelsModel().setVirtualChannelTOFbin((Integer) jcbTOFBin
                        .getSelectedItem()));
        configuration.getVirtualChannelsModel().addPropertyChangeListener("virtualChannelTOFbin",
                (PropertyChangeEvent event) -> updateTOFBin());
        updateTOFBin();

        // The two scatter bin combos both use SCATTERBINVALUES.
        for (Integer ENERGY2DBINVALUES : VirtualChannelsModel.SCATTERBINVALUES)
        {
            jcbE2dBin.addItem(ENERGY2DBINVALUES);
        }
        jcbE2dBin.addActionListener((ActionEvent e)
                -> configuration.getVirtualChannelsModel().setVirtualChannelE2dbin((Integer) jcbE2dBin
                        .getSelectedItem()));
        configuration.getVirtualChannelsModel().addPropertyChangeListener("virtualChannelE2dbin",
                (PropertyChangeEvent event) -> updateE2dBin());
        updateE2dBin();

        for (Integer PSD2DBINVALUES : VirtualChannelsModel.SCATTERBINVALUES)
        {
            jcbPSD2dBin.addItem(PSD2DBINVALUES);
        }
        jcbPSD2dBin.addActionListener((ActionEvent e)
                -> configuration.getVirtualChannelsModel().setVirtualChannelPSD2dbin((Integer) jcbPSD2dBin
                        .getSelectedItem()));
        configuration.getVirtualChannelsModel().addPropertyChangeListener("virtualChannelPSD2dbin",
                (PropertyChangeEvent event) -> updatePSD2dBin());
        updatePSD2dBin();

        // Same commit and restore pattern as the time-window field: parse on Enter or focus loss,
        // and fall back to the model value when parsing fails.
        jtfTmin.addActionListener((ActionEvent e) -> {
            try {
                configuration.getVirtualChannelsModel().setVirtualChannelTmin(
                        Double.parseDouble(jtfTmin.getText()));
            } catch (NumberFormatException ex) {
                updateTmin(configuration.getVirtualChannelsModel().getVirtualChannelTmin());
            }
        });
        jtfTmin.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
                jtfTmin.postActionEvent();
            }
        });
        configuration.getVirtualChannelsModel().addPropertyChangeListener("virtualChannelTmin",
                (PropertyChangeEvent event) -> updateTmin((Double) event.getNewValue()));
        updateTmin(configuration.getVirtualChannelsModel().getVirtualChannelTmin());

        jtfTmax.addActionListener((ActionEvent e) -> {
            try {
                configuration.getVirtualChannelsModel().setVirtualChannelTmax(
                        Double.parseDouble(jtfTmax.getText()));
            } catch (NumberFormatException ex) {
                updateTmax(configuration.getVirtualChannelsModel().getVirtualChannelTmax());
            }
        });
        jtfTmax.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
                jtfTmax.postActionEvent();
            }
        });
        configuration.getVirtualChannelsModel().addPropertyChangeListener("virtualChannelTmax",
                (PropertyChangeEvent event) -> updateTmax((Double) event.getNewValue()));
        updateTmax(configuration.getVirtualChannelsModel().getVirtualChannelTmax());

        jtfTOFmin.addActionListener((ActionEvent e) -> {
            try {
                configuration.getVirtualChannelsModel().setVirtualChannelTOFmin(
                        Double.parseDouble(jtfTOFmin.getText()));
            } catch (NumberFormatException ex) {
                updateTOFmin(configuration.getVirtualChannelsModel().getVirtualChannelTOFmin());
            }
        });
        jtfTOFmin.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
                jtfTOFmin.postActionEvent();
            }
        });
        configuration.getVirtualChannelsModel().addPropertyChangeListener("virtualChannelTOFmin",
                (PropertyChangeEvent event) -> updateTOFmin((Double) event.getNewValue()));
        updateTOFmin(configuration.getVirtualChannelsModel().getVirtualChannelTOFmin());

        jtfTOFmax.addActionListener((ActionEvent e) -> {
            try {
                configuration.getVirtualChannelsModel().setVirtualChannelTOFmax(
                        Double.parseDouble(jtfTOFmax.getText()));
            } catch (NumberFormatException ex) {
                updateTOFmax(configuration.getVirtualChannelsModel().getVirtualChannelTOFmax());
            }
        });
        jtfTOFmax.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
                jtfTOFmax.postActionEvent();
            }
        });
        configuration.getVirtualChannelsModel().addPropertyChangeListener("virtualChannelTOFmax",
                (PropertyChangeEvent event) -> updateTOFmax((Double) event.getNewValue()));
        updateTOFmax(configuration.getVirtualChannelsModel().getVirtualChannelTOFmax());

        jpVirtualChannelCalibration.setLayout(new GridBagLayout());
        jlCoarseGain.setFont(defFont);
        jlCalibrationC0.setFont(defFont);
        jlCalibrationC1.setFont(defFont);
        jlCalibrationC2.setFont(defFont);
        jlCalibrationUnit.setFont(defFont);
        jcbCoarseGain.setFont(defFont);
        jtfCalibrationC0.setFont(defFont);
        jtfCalibrationC1.setFont(defFont);
        jtfCalibrationC2.setFont(defFont);
        jcbCalibrationUnit.setFont(defFont);

        // Coarse gain options are Double values, so the selected item is cast back to Double for
        // the setter.
        for (Double COARSEGAINVALUES : VirtualChannelsModel.COARSEGAINVALUES)
        {
            jcbCoarseGain.addItem(COARSEGAINVALUES);
        }
        jcbCoarseGain.addActionListener((ActionEvent e)
                -> configuration.getVirtualChannelsModel()
                        .setVirtualChannelCoarseGain((Double) jcbCoarseGain.getSelectedItem()));
        configuration.getVirtualChannelsModel().addPropertyChangeListener("virtualChannelCoarseGain",
                (PropertyChangeEvent event) -> updateCoarseGain());
        updateCoarseGain();

        // Calibration coefficients follow the same text-field pattern; a value such as "abc" is
        // replaced by the stored coefficient.
        jtfCalibrationC0.addActionListener((ActionEvent e) -> {
            try {
                configuration.getVirtualChannelsModel().setVirtualChannelCalibrationC0(
                        Double.parseDouble(jtfCalibrationC0.getText()));
            } catch (NumberFormatException ex) {
                updateCalibrationC0(configuration.getVirtualChannelsModel().getVirtualChannelCalibrationC0());
            }
        });
        jtfCalibrationC0.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
                jtfCalibrationC0.postActionEvent();
            }
        });
        configuration.getVirtualChannelsModel().addPropertyChangeListener("virtualChannelCalibrationC0",
                (PropertyChangeEvent event) -> updateCalibrationC0((Double) event.getNewValue()));
        updateCalibrationC0(configuration.getVirtualChannelsModel().getVirtualChannelCalibrationC0());

        jtfCalibrationC1.addActionListener((ActionEvent e) -> {
            try {
                configuration.getVirtualChannelsModel().setVirtualChannelCalibrationC1(
                        Double.parseDouble(jtfCalibrationC1.getText()));
            } catch (NumberFormatException ex) {
                updateCalibrationC1(configuration.getVirtualChannelsModel().getVirtualChannelCalibrationC1());
            }
        });
        jtfCalibrationC1.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
                jtfCalibrationC1.postActionEvent();
            }
        });
        configuration.getVirtualChannelsModel().addPropertyChangeListener("virtualChannelCalibrationC1",
                (PropertyChangeEvent event) -> updateCalibrationC1((Double) event.getNewValue()));
        updateCalibrationC1(configuration.getVirtualChannelsModel().getVirtualChannelCalibrationC1());

        jtfCalibrationC2.addActionListener((ActionEvent e) -> {
            try {
                configuration.getVirtualChannelsModel().setVirtualChannelCalibrationC2(
                        Double.parseDouble(jtfCalibrationC2.getText()));
            } catch (NumberFormatException ex) {
                updateCalibrationC2(configuration.getVirtualChannelsModel().getVirtualChannelCalibrationC2());
            }
        });
        jtfCalibrationC2.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
                jtfCalibrationC2.postActionEvent();
            }
        });
        configuration.getVirtualChannelsModel().addPropertyChangeListener("virtualChannelCalibrationC2",
                (PropertyChangeEvent event) -> updateCalibrationC2((Double) event.getNewValue()));
        updateCalibrationC2(configuration.getVirtualChannelsModel().getVirtualChannelCalibrationC2());

        // Energy units are plain strings, and the selected string is stored as is.
        for (String ENERGYUNITVALUE : VirtualChannelsModel.ENERGYUNITVALUES)
        {
            jcbCalibrationUnit.addItem(ENERGYUNITVALUE);
        }
        jcbCalibrationUnit.addActionListener((ActionEvent e)
                -> configuration.getVirtualChannelsModel().setVirtualChannelCalibrationUnit(
                        (String) jcbCalibrationUnit.getSelectedItem()));
        configuration.getVirtualChannelsModel().addPropertyChangeListener("virtualChannelCalibrationUnit",
                (PropertyChangeEvent event) -> updateCalibrationUnit());
        updateCalibrationUnit();

        jpVirtualChannelStatistics.setLayout(new GridBagLayout());

        // Sets texts and borders before layout, so the first layout is sized to the translated
        // labels.
        updateResources();
        addComponents();
        // Fills the channel combos with the boards known at start and selects the stored
        // identifiers; labelListener is attached only through the boardList listener.
        updateChannelList(configuration.getBoardList());
    }

    /**
     * Each sub-panel is filled before it is placed on this panel.
     */
    private void addComponents()
    {
        addComponentsToEventBuildPanel();
        addComponentsToVirtualChannelSettingsPanel();
        addComponentsToVirtualChannelStatisticsPanel();
        addComponentsToVirtualChannelCalibrationPanel();

        // The event-building panel spans all three columns on the first row. The settings,
        // calibration and statistics panels then share the next row, one column each, and a
        // vertical filler takes the extra height.
        new GridBagUtility(this)
                .padding(5)
                .maxColumns(3)
                .fillBoth()
                .horizontalWeight(1.0)
                .width(3)
                .add(jpEventBuilding)
                .width(1)
                .add(jpVirtualChannelSettings)
                .add(jpVirtualChannelCalibration)
                .add(jpVirtualChannelStatistics)
                .verticalWeight(1.0).verticalFiller();
    }

    /**
     * Lays out a five-column grid in which each row fills five cells: mode label and combo plus a
     * 3-wide filler; channel-count label and spinner plus a 3-wide filler; two rows of four
     * channel combos.
     */
    private void addComponentsToEventBuildPanel()
    {

        GridBagUtility u = new GridBagUtility(jpEventBuilding);
        u.fillHorizontal().verticalWeight(0.0)
                .anchorLeft().insets(5).horizontalPadding(5)
                .maxColumns(5)
                .width(1).add(jlEvtBldMode).addWithWeight(jcbEvtBldMode, 1.0)
                .width(3).horizontalFiller()
                .width(1).add(jlEvtBldNCh).addWithWeight(jsEvtBldNCh, 1.0)
                .width(3).horizontalFiller()
                .width(1);
        // Row 0 starts with the channels label and holds combos 0 to 3; row 1 starts with an empty
        // filler so combos 4 to 7 line up under them, using index i * 4 + j.
        for (int i = 0; i < 2; i++)
        {
            if (i == 0)
            {
                u.add(jlEvtBldChannels);
            } else
            {
                u.horizontalFiller();
            }
            for (int j = 0; j < 4; j++)
            {
                u.addWithWeight(jcbEvtBldChannels[i * 4 + j], 1.0);
            }
        }
        // The last row holds majority label and spinner, a filler, then time-window label and
        // field.
        u.add(jlEvtBldMajority).addWithWeight(jsEvtBldMajority, 1.0)
                .horizontalFiller()
                .add(jlEvtBldTimeWindow).addWithWeight(jtfEvtBldTimeWindow, 1.0);
    }

    /**
     * Two columns of label and control pairs. The PSD bin and the two scatter bin controls are not
     * placed in this grid.
     */
    private void addComponentsToVirtualChannelSettingsPanel()
    {

        GridBagUtility u = new GridBagUtility(jpVirtualChannelSettings);
        u.fillHorizontal().verticalWeight(0.0)
                .anchorLeft().insets(5).horizontalPadding(5)
                .maxColumns(2)
                .width(1)
                .add(jlEBin).addWithWeight(jcbEBin, 1.0)
                .add(jlTBin).addWithWeight(jcbTBin, 1.0)
                .add(jlTmin).addWithWeight(jtfTmin, 1.0)
                .add(jlTmax).addWithWeight(jtfTmax, 1.0)
                .add(jlTOFBin).addWithWeight(jcbTOFBin, 1.0)
                .add(jlTOFmin).addWithWeight(jtfTOFmin, 1.0)
                .add(jlTOFmax).addWithWeight(jtfTOFmax, 1.0);
    }

    /**
     * The header is added as its own component because a JTable shows its header only when placed
     * in a JScrollPane, which this table is not.
     */
    private void addComponentsToVirtualChannelStatisticsPanel()
    {

        GridBagUtility u = new GridBagUtility(jpVirtualChannelStatistics);
        u.fillHorizontal().verticalWeight(0.0)
                .anchorLeft().insets(5).horizontalPadding(5)
                .maxColumns(1)
                .width(1)
                .addWithWeight(jtVirtualChannelStatistics.getTableHeader(), 1.0)
                .addWithWeight(jtVirtualChannelStatistics, 1.0)
                .verticalFiller();
    }

    private void addComponentsToVirtualChannelCalibrationPanel()
    {

        GridBagUtility u = new GridBagUtility(jpVirtualChannelCalibration);
        u.fillHorizontal().verticalWeight(0.0)
                .anchorLeft().insets(5).horizontalPadding(5)
                .maxColumns(2)
                .width(1)
                .add(jlCoarseGain).addWithWeight(jcbCoarseGain, 1.0)
                .add(jlCalibrationC0).addWithWeight(jtfCalibrationC0, 1.0)
                .add(jlCalibrationC1).addWithWeight(jtfCalibrationC1, 1.0)
                .add(jlCalibrationC2).addWithWeight(jtfCalibrationC2, 1.0)
                .add(jlCalibrationUnit).addWithWeight(jcbCalibrationUnit, 1.0)
                .verticalFiller();
    }

    /**
     * Reloads every localized text and border title; init calls it once, and it can be called
     * again to refresh the texts in another language.
     */
    public void updateResources()
    {
        jpEventBuilding.setBorder(CompassView.createTitledBorder(
                I18n.getString("view.eventbuild.title")));
        jlEvtBldMode.setText(I18n.getString("view.eventbuild.mode.label"));
        jlEvtBldNCh.setText(I18n.getString("view.eventbuild.nchannels.label"));
        jlEvtBldChannels.setText(I18n.getString("view.eventbuild.channels.label"));
        jlEvtBldMajority.setText(I18n.getString("view.eventbuild.majority.label"));
        // The " (ns)" unit suffix is appended outside the translated string, so it is the same in
        // every language.
        jlEvtBldTimeWindow.setText(I18n.getString("view.eventbuild.timewindow.label") + " (ns)");

        jpVirtualChannelSettings.setBorder(CompassView.createTitledBorder(
                I18n.getString("view.virtualchannel.settings.title")));
        jlEBin.setText(I18n.getString("filter.configuration.energy.bincount"));
        jlPSDBin.setText(I18n.getString("filter.configuration.psd.bincount"));
        jlTBin.setText(I18n.getString("filter.configuration.time.bincount"));
        jlTOFBin.setText(I18n.getString("filter.configuration.tof.bincount"));
        jlE2dBin.setText(I18n.getString("filter.configuration.scatter.bincount.x"));
        jlPSD2dBin.setText(I18n.getString("filter.configuration.scatter.bincount.y"));
        jlTmin.setText(I18n.getString("filter.configuration.time.t0") + " (ns)");
        jlTmax.setText(I18n.getString("filter.configuration.time.t1") + " (ns)");
        jlTOFmin.setText(I18n.getString("filter.configuration.tof.t0") + " (ns)");
        jlTOFmax.setText(I18n.getString("filter.configuration.tof.t1") + " (ns)");

        jpVirtualChannelCalibration.setBorder(CompassView.createTitledBorder(
                I18n.getString("view.virtualchannel.calibration.title")));
        jlCoarseGain.setText(I18n.getString("view.virtualchannel.calibration.coarsegain"));
        jlCalibrationC0.setText(I18n.getString("parameter.name.SW_PARAMETER_CH_ENERGY_CALIBRATION_P0"));
        jlCalibrationC1.setText(I18n.getString("parameter.name.SW_PARAMETER_CH_ENERGY_CALIBRATION_P1"));
        jlCalibrationC2.setText(I18n.getString( "parameter.name.SW_PARAMETER_CH_ENERGY_CALIBRATION_P2"));
        jlCalibrationUnit.setText(I18n.getString("parameter.name.SW_PARAMETER_CH_ENERGY_CALIBRATION_UDM"));

        jpVirtualChannelStatistics.setBorder(CompassView.createTitledBorder(
                I18n.getString("view.virtualchannel.statistics.title")));
        // Lets the statistics table model refresh its own localized texts.
        virtualChannelStatisticsModel.updateResources();
    }

    /**
     * Switches the table header and all panel controls to the given font family while keeping the
     * default style and size; null restores the default fonts.
     */
    public void updateFont(String fontName)
    {
        Font tableFont;
        if (fontName != null)
        {
            // Built from defTableFont rather than the header's current font, so repeated calls
            // never compound size changes.
            tableFont = new Font(fontName, defTableFont.getStyle(), defTableFont.getSize());
        } else
        {
            tableFont = defTableFont;
        }
        jtVirtualChannelStatistics.getTableHeader().setFont(tableFont);

        Font font;
        if (fontName != null)
        {
            font = new Font(fontName, defFont.getStyle(), defFont.getSize());
        } else
        {
            font = defFont;
        }
        jlEvtBldMode.setFont(font);
        jcbEvtBldMode.setFont(font);
        jlEvtBldNCh.setFont(font);
        jsEvtBldNCh.setFont(font);
        jlEvtBldChannels.setFont(font);
        for (JComboBox cb : jcbEvtBldChannels)
        {
            cb.setFont(font);
        }
        jlEvtBldMajority.setFont(font);
        jsEvtBldMajority.setFont(font);
        jlEvtBldTimeWindow.setFont(font);
        jtfEvtBldTimeWindow.setFont(font);

        jlEBin.setFont(font);
        jcbEBin.setFont(font);
        jlPSDBin.setFont(font);
        jcbPSDBin.setFont(font);
        jlTBin.setFont(font);
        jcbTBin.setFont(font);
        jlTOFBin.setFont(font);
        jcbTOFBin.setFont(font);
        jlE2dBin.setFont(font);
        jcbE2dBin.setFont(font);
        jlPSD2dBin.setFont(font);
        jcbPSD2dBin.setFont(font);
        jlTmin.setFont(font);
        jtfTmin.setFont(font);
        jlTmax.setFont(font);
        jtfTmax.setFont(font);
        jlTOFmin.setFont(font);
        jtfTOFmin.setFont(font);
        jlTOFmax.setFont(font);
        jtfTOFmax.setFont(font);

        jlCoarseGain.setFont(font);
        jcbCoarseGain.setFont(font);
        jlCalibrationC0.setFont(font);
        jtfCalibrationC0.setFont(font);
        jlCalibrationC1.setFont(font);
        jtfCalibrationC1.setFont(font);
        jtfCalibrationC2.setFont(font);
        jlCalibrationC2.setFont(font);
        jlCalibrationUnit.setFont(font);
        jcbCalibrationUnit.setFont(font);
    }

    /**
     * Shows the stored mode, recomputes the enabled state, and turns on time sorting of list data
     * whenever a building mode other than NONE is selected.
     */
    private void updateEvtBldMode()
    {
        Configuration model = view.getModel().getConfiguration();
        EvtBldMode mode = model.getVirtualChannelsModel().getEvtBldMode();
        jcbEvtBldMode.setSelectedItem(mode);
        updateStatus();

        if (mode != EvtBldMode.NONE)
        {
            // Only switches sorting on; returning to NONE leaves the sorting setting as it was.
            model.getAcquisitionModel().setListTimeSorting(true);
        }
    }

    /**
     * updateStatus must follow, because the channel count controls how many combos are visible and
     * the majority maximum.
     */
    private void updateEvtBldNCh(int n)
    {
        smEvtBldNCh.setValue(n);
        updateStatus();
    }

    private void updateEvtBldMajority(int m)
    {
        smEvtBldMajority.setValue(m);
    }

    private void updateEvtBldTimeWindow(Double t)
    {
        jtfEvtBldTimeWindow.setText(t.toString());
    }

    /**
     * Converts the stored identifier into its current label for display. If that label is not
     * among the items, a non-editable JComboBox keeps its current selection.
     */
    private void updateEvtBldChannels(String channel, int index)
    {
        // A null identifier clears the selection.
        jcbEvtBldChannels[index].setSelectedItem(channel == null ? null : new ReferenceChannelMarshaller(
                view.getModel().getConfiguration().getBoardList()).labelFromIdentifier(channel));
    }

    private void updateEBin()
    {
        Integer n = view.getModel().getConfiguration().getVirtualChannelsModel()
                .getVirtualChannelEbin();
        jcbEBin.setSelectedItem(n);
    }

    private void updatePSDBin()
    {
        Integer n = view.getModel().getConfiguration().getVirtualChannelsModel()
                .getVirtualChannelPSDbin();
        jcbPSDBin.setSelectedItem(n);
    }

    private void updateTBin()
    {
        Integer n = view.getModel().getConfiguration().getVirtualChannelsModel()
                .getVirtualChannelTbin();
        jcbTBin.setSelectedItem(n);
    }

    private void updateTOFBin()
    {
        Integer n = view.getModel().getConfiguration().getVirtualChannelsModel()
                .getVirtualChannelTOFbin();
        jcbTOFBin.setSelectedItem(n);
    }

    private void updateE2dBin()
    {
        Integer n = view.getModel().getConfiguration().getVirtualChannelsModel()
                .getVirtualChannelE2dbin();
        jcbE2dBin.setSelectedItem(n);
    }

    private void updatePSD2dBin()
    {
        Integer n = view.getModel().getConfiguration().getVirtualChannelsModel()
                .getVirtualChannelPSD2dbin();
        jcbPSD2dBin.setSelectedItem(n);
    }

    /**
     * Shows the value through Double.toString, e.g. 100 appears as "100.0".
     */
    private void updateTmin(Double t)
    {
        jtfTmin.setText(t.toString());
    }

    private void updateTmax(Double t)
    {
        jtfTmax.setText(t.toString());
    }

    private void updateTOFmin(Double t)
    {
        jtfTOFmin.setText(t.toString());
    }

    private void updateTOFmax(Double t)
    {
        jtfTOFmax.setText(t.toString());
    }

    private void updateCoarseGain()
    {
        Double g = view.getModel().getConfiguration().getVirtualChannelsModel()
                .getVirtualChannelCoarseGain();
        jcbCoarseGain.setSelectedItem(g);
    }

    private void updateCalibrationC0(Double c)
    {
        jtfCalibrationC0.setText(c.toString());
    }

    private void updateCalibrationC1(Double c)
    {
        jtfCalibrationC1.setText(c.toString());
    }

    private void updateCalibrationC2(Double c)
    {
        jtfCalibrationC2.setText(c.toString());
    }

    private void updateCalibrationUnit()
    {
        String u = view.getModel().getConfiguration().getVirtualChannelsModel()
                .getVirtualChannelCalibrationUnit();
        jcbCalibrationUnit.setSelectedItem(u);
    }

    /**
     * Derives two flags. editable holds online, offline with a buffer run name, or offline list
     * with a run name and a sorted list source; any other state is false. enabled additionally
     * needs mode ADDBACK, e.g. ONLINE with NONE enables only the mode combo.
     */
    private void updateStatus()
    {
        EvtBldMode mode = view.getModel().getConfiguration().getVirtualChannelsModel()
                .getEvtBldMode();
        int nch = view.getModel().getConfiguration().getVirtualChannelsModel().getEvtBldNCh();
        boolean editable;
        switch ((ApplicationState) view.getModel().getStateModel().getCurrentState())
        {
            case ONLINE:
                editable = true;
                break;
            case OFFLINE_BUFFERS:
                editable = view.getModel().getOfflineModel().getOfflineRunName() != null;
                break;
            case OFFLINE_LIST:
                editable = view.getModel().getOfflineModel().getOfflineRunName() != null
                        && view.getModel().getOfflineModel().isOfflineListSourceSorted();
                break;
            default:
                editable = false;
        }
        // The mode combo depends only on editable, so the user can still leave NONE and unlock the
        // other controls.
        jcbEvtBldMode.setEnabled(editable);
        boolean enabled;
        switch (mode)
        {
            case ADDBACK:
                enabled = editable;
                break;
            default:
                enabled = false;
        }
        jsEvtBldNCh.setEnabled(enabled);
        for (int i = 0; i < 8; i++)
        {
            jcbEvtBldChannels[i].setEnabled(enabled);
        }
        jsEvtBldMajority.setEnabled(enabled);
        jtfEvtBldTimeWindow.setEnabled(enabled);

        jcbEBin.setEnabled(enabled);
        jcbPSDBin.setEnabled(enabled);
        jcbTBin.setEnabled(enabled);
        jcbTOFBin.setEnabled(enabled);
        jcbE2dBin.setEnabled(enabled);
        jcbPSD2dBin.setEnabled(enabled);
        jtfTmin.setEnabled(enabled);
        jtfTmax.setEnabled(enabled);
        jtfTOFmin.setEnabled(enabled);
        jtfTOFmax.setEnabled(enabled);

        jcbCoarseGain.setEnabled(enabled);
        jtfCalibrationC0.setEnabled(enabled);
        jtfCalibrationC1.setEnabled(enabled);
        jtfCalibrationC2.setEnabled(enabled);
        jcbCalibrationUnit.setEnabled(enabled);

        jtVirtualChannelStatistics.setEnabled(enabled);

        // Shows the first nch combos, e.g. nch 4 shows slots 0 to 3 and hides 4 to 7.
        for (int i = 0; i < 8; i++)
        {
            if (i < nch)
            {
                jcbEvtBldChannels[i].setVisible(true);
            } else
            {
                jcbEvtBldChannels[i].setVisible(false);
            }
        }
        // setMaximum does not clamp the current value, so the value is lowered by hand: majority 6
        // with nch 4 becomes 4, and that change reaches the model through the spinner's change
        // listener.
        smEvtBldMajority.setMaximum(nch);
        if ((int) smEvtBldMajority.getValue() > (Integer) smEvtBldMajority.getMaximum())
        {
            smEvtBldMajority.setValue(smEvtBldMajority.getMaximum());
        }
    }

    /**
     * Builds one label per channel, board by board in list order, e.g. two boards with three
     * channels each give six items. It then loads those items into every combo and selects each
     * slot's stored identifier again. A null board list leaves all combos empty.
     */
    private void updateChannelList(List<Board> boardList)
    {
        List<String> values = new ArrayList<>();
        ReferenceChannelMarshaller rcm = new ReferenceChannelMarshaller(boardList);
        // A null board list, or a board with a null channel list, simply adds no items.
        if (boardList != null)
        {
            int boardCount = boardList.size();
            for (int bid = 0; bid < boardCount; bid++)
            {
                Board b = boardList.get(bid);
                List<Channel> channels = b.getChannelList();
                if (channels != null)
                {
                    int channelCount = channels.size();
                    for (int cid = 0; cid < channelCount; cid++)
                    {
                        values.add(rcm.marshall(channels.get(cid)));
                    }
                }
            }
        }
        for (int i = 0; i < 8; i++)
        {
            // The action listener is removed first, because removeAllItems and addItem change the
            // selection, and each change would otherwise write a null or first-item identifier
            // into the model.
            jcbEvtBldChannels[i].removeActionListener(channelActionListener[i]);
            jcbEvtBldChannels[i].removeAllItems();
            for (String str : values)
            {
                jcbEvtBldChannels[i].addItem(str);
            }
            // Reattached before the selection is restored, so restoring it writes the same
            // identifier back to the model.
            jcbEvtBldChannels[i].addActionListener(channelActionListener[i]);
            String identifier = view.getModel().getConfiguration().getVirtualChannelsModel()
                    .getEvtBldChannels(i);
            if (identifier != null)
            {
                String label = rcm.labelFromIdentifier(identifier);
                jcbEvtBldChannels[i].setSelectedItem(label);
            } else
            {
                // Index -1 clears the selection, which the reattached listener stores as null.
                jcbEvtBldChannels[i].setSelectedIndex(-1);
            }
        }
    }

    /**
     * Both lists must be non-null. The listener is removed from every old board and its channels,
     * then added to every new board and its channels, so label changes trigger a refill only for
     * boards in the current list.
     */
    private void onBoardListChange(List<Board> old, List<Board> current)
    {
        old.stream().map((board) ->
        {
            board.removePropertyChangeListener("label", labelListener);
            return board;
        }).forEachOrdered((board) ->
        {
            board.getChannelList().forEach((c)
                    -> c.removePropertyChangeListener("SW_PARAMETER_CH_LABEL", labelListener));
        });
        current.stream().map((board) ->
        {
            board.addPropertyChangeListener("label", labelListener);
            return board;
        }).forEachOrdered((board) ->
        {
            board.getChannelList().forEach((c)
                    -> c.addPropertyChangeListener("SW_PARAMETER_CH_LABEL", labelListener));
        });
    }

    /**
     * Wraps the model in a JTable and applies the TableBuilder defaults, using a String-cell font
     * 4 points larger than the panel font.
     */
    private JTable createTable(TableModel model)
    {
        TableBuilder tbc = new TableBuilder(new JTable(model));
        Font fMedium = getFont().deriveFont(getFont().getSize() + 4.0f);
        tbc.setDefaults().setDefaults(String.class).setFont(fMedium, String.class);
        JTable table = tbc.getTable();
        return table;
    }
}
