/*
 * Swing panel for editing the time-correlation settings of the current configuration: coincidence
 * mode, reference channel, reference board and coincidence window. Each control writes into the
 * time-correlations model through its own listener. Property-change listeners on that model push
 * values back into the controls, so edits made here and changes made elsewhere meet in one place.
 * The two reference combo boxes are rebuilt from the board list whenever it or a board or channel
 * label changes, and marshallers convert between shown labels and stored identifiers. Which
 * controls are enabled follows both the coincidence mode and the application state.
 */
package it.caen.compass.view.configuration;

import it.caen.compass.controller.filters.ReferenceBoardMarshaller;
import it.caen.compass.controller.filters.ReferenceChannelMarshaller;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.I18n;
import it.caen.compass.model.filters.CoincidenceMode;
import it.caen.compass.view.CompassView;
import it.caen.compass.view.utils.GridBagUtility;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class TimeCorrelationsPanel extends JPanel {

    /**
     * Always the first combo item; choosing it, or having nothing selected, sets the model's
     * reference channel to null.
     */
    public static final String NO_REFERENCE_CH = "Select a reference channel";
    public static final String NO_REFERENCE_BD = "Select a reference board";

    private final JLabel jlCoincidenceMode;
    private final JLabel jlReferenceChannel;
    private final JLabel jlReferenceBoard;
    private final JLabel jlCoincicendeWindow;
    private final JTextField jtCoincidenceWindow;
    private final JComboBox jcbCoincidenceMode;
    private final JComboBox jcbReferenceChannel;
    private final JComboBox jcbReferenceBoard;
    /**
     * Kept in a field so updateChannelList can detach exactly this instance while it empties and
     * refills the combo. Adding the first item to an empty combo selects it and fires an action
     * event, which would otherwise clear the stored reference mid-rebuild.
     */
    private final ActionListener channelActionListener;
    private final ActionListener boardActionListener;
    private final CompassView view;
    /**
     * One shared instance is registered on every board's "label" and every channel's
     * "SW_PARAMETER_CH_LABEL" property. Sharing it lets onBoardListChange remove the same object
     * later. It rebuilds both reference lists so renamed items show their new labels.
     */
    private final PropertyChangeListener labelListener;
    /**
     * Base font, four points larger than the panel's own font; updateFont reuses its style and
     * size.
     */
    private Font defFont;

    public TimeCorrelationsPanel(final CompassView view) {
        this.view = view;
        jlCoincidenceMode = new JLabel();
        jlReferenceChannel = new JLabel();
        jlReferenceBoard = new JLabel();
        jlCoincicendeWindow = new JLabel();
        jtCoincidenceWindow = new JTextField();
        jcbCoincidenceMode = new JComboBox();
        jcbReferenceChannel = new JComboBox();
        jcbReferenceBoard = new JComboBox();
        // Turns the selected label back into an identifier with a marshaller built on the current
        // board list, so labels and identifiers are resolved against the same boards the combo was
        // filled from.
        channelActionListener = (ActionEvent evt) -> {
            Object selectedItem = jcbReferenceChannel.getSelectedItem();
            String label = selectedItem == null ? null : selectedItem.toString();
            if (label == null || Objects.equals(label, NO_REFERENCE_CH)) {
                view.getModel().getConfiguration().getTimeCorrelationsModel().setReferenceChannel(null);
            } else {
                ReferenceChannelMarshaller rcm = new ReferenceChannelMarshaller(view.getModel().getConfiguration().getBoardList());
                view.getModel().getConfiguration().getTimeCorrelationsModel().setReferenceChannel(rcm.identifierFromLabel(label));
            }
        };
        boardActionListener = (ActionEvent evt) -> {
            Object selectedItem = jcbReferenceBoard.getSelectedItem();
            String label = selectedItem == null ? null : selectedItem.toString();
            if (label == null || Objects.equals(label, NO_REFERENCE_BD)) {
                view.getModel().getConfiguration().getTimeCorrelationsModel().setReferenceBoard(null);
            } else {
                ReferenceBoardMarshaller rbm = new ReferenceBoardMarshaller(view.getModel().getConfiguration().getBoardList());
                view.getModel().getConfiguration().getTimeCorrelationsModel().setReferenceBoard(rbm.identifierFromLabel(label));
            }
        };
        labelListener = (PropertyChangeEvent e) -> {
            updateChannelList(view.getModel().getConfiguration().getBoardList());
            updateBoardList(view.getModel().getConfiguration().getBoardList());
        };
        // Any application state change re-evaluates which controls may be edited.
        view.getModel().getStateModel().addCurrentStateListener((PropertyChangeEvent e) -> {
            updateStatus();
        });
        init();
    }

    private void init() {
        // For example, a 12 pt panel font gives a 16 pt font for every control here.
        defFont = getFont().deriveFont(getFont().getSize() + 4f);
        jlCoincicendeWindow.setFont(defFont);
        jlCoincidenceMode.setFont(defFont);
        jlReferenceChannel.setFont(defFont);
        jlReferenceBoard.setFont(defFont);
        jtCoincidenceWindow.setFont(defFont);
        jcbReferenceChannel.setFont(defFont);
        jcbReferenceBoard.setFont(defFont);
        jcbCoincidenceMode.setFont(defFont);

        Configuration configuration = view.getModel().getConfiguration();
        // The label listeners are moved from the old boards to the new ones before the lists are
        // rebuilt, so later renames on the new boards still refresh the combos.
        configuration.addPropertyChangeListener("boardList", (PropertyChangeEvent evt) -> {
            onBoardListChange((List<Board>) evt.getOldValue(), (List<Board>) evt.getNewValue());
            updateChannelList((List<Board>) evt.getNewValue());
            updateBoardList((List<Board>) evt.getNewValue());
        });

        for (CoincidenceMode mode : CoincidenceMode.values()) {
            jcbCoincidenceMode.addItem(mode);
        }

        // The selected mode is written to the model; the model's "coincidenceMode" event then
        // drives updateCoincidenceMode, which also refreshes the lists and enabled states.
        jcbCoincidenceMode.addActionListener((ActionEvent ev) -> {
            configuration.getTimeCorrelationsModel().setCoincidenceMode((CoincidenceMode) jcbCoincidenceMode.getSelectedItem());
        });
        configuration.getTimeCorrelationsModel().addPropertyChangeListener("coincidenceMode", (PropertyChangeEvent event) -> {
            updateCoincidenceMode();
        });
        // Initial sync from the model. Besides selecting the mode, this turns on list time sorting
        // when the mode is anything but SINGLES.
        updateCoincidenceMode();

        // Pressing Enter commits the text. Text that does not parse as a double is not stored; the
        // field is reset to the model's current value instead.
        jtCoincidenceWindow.addActionListener((ActionEvent e) -> {
            try {
                configuration.getTimeCorrelationsModel().setCoincidenceWindow(Double.parseDouble(jtCoincidenceWindow.getText()));
            } catch (NumberFormatException ex) {
                updateCorrelationWindow(configuration.getTimeCorrelationsModel().getCoincidenceWindow());
            }
        });
        jtCoincidenceWindow.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Routes focus loss through the same parse-and-store path as Enter, so leaving the
                // field also commits or reverts it.
                jtCoincidenceWindow.postActionEvent();
            }
        });
        configuration.getTimeCorrelationsModel().addPropertyChangeListener("coincidenceWindow", (PropertyChangeEvent e) -> {
            updateCorrelationWindow((Double) e.getNewValue());
        });
        updateCorrelationWindow(configuration.getTimeCorrelationsModel().getCoincidenceWindow());

        configuration.getTimeCorrelationsModel().addPropertyChangeListener("referenceChannel", (PropertyChangeEvent e) -> {
            updateReferenceChannel((String) e.getNewValue());
        });
        // At this point the combo still has no items. The updateChannelList call at the end of
        // init selects the stored reference once the labels exist.
        updateReferenceChannel(configuration.getTimeCorrelationsModel().getReferenceChannel());

        configuration.getTimeCorrelationsModel().addPropertyChangeListener("referenceBoard", (PropertyChangeEvent e) -> {
            updateReferenceBoard((String) e.getNewValue());
        });
        updateReferenceBoard(configuration.getTimeCorrelationsModel().getReferenceBoard());

        updateResources();

        addComponents();

        // Filled last, after every model listener is registered, so the initial lists and
        // selections reflect the model as it stands.
        updateChannelList(view.getModel().getConfiguration().getBoardList());
        updateBoardList(view.getModel().getConfiguration().getBoardList());
    }

    /**
     * Four-column grid. The rows are: the mode with a two-column filler; reference channel and
     * reference board; the window with a filler; then a separator across all four columns. An
     * empty component with weight 1.0 both ways takes the leftover space and keeps the rows at the
     * top.
     */
    private void addComponents() {
        GridBagUtility u = new GridBagUtility(this);
        u
                .fillHorizontal().verticalWeight(0)
                .anchorLeft()
                .insets(5)
                .horizontalPadding(5)
                .maxColumns(4)
                .width(1).add(jlCoincidenceMode).addWithWeight(jcbCoincidenceMode, 1.0).width(2).horizontalFiller()
                .width(1).add(jlReferenceChannel).addWithWeight(jcbReferenceChannel, 1.0)
                .add(jlReferenceBoard).addWithWeight(jcbReferenceBoard, 1.0)
                .add(jlCoincicendeWindow).addWithWeight(jtCoincidenceWindow, 1.0).width(2).horizontalFiller()
                .width(4).add(new JSeparator(JSeparator.HORIZONTAL)).fillBoth()
                .addWithWeight(new JComponent() {
                }, 1.0, 1.0);
    }

    /**
     * Public so the labels can be refreshed after a language change; the window label gets a
     * microsecond unit suffix.
     */
    public void updateResources() {
        jlCoincidenceMode.setText(I18n.getString("view.softwarefilters.correlation.label"));
        jlReferenceChannel.setText(I18n.getString("view.softwarefilters.referencechannel.label"));
        jlReferenceBoard.setText(I18n.getString("view.softwarefilters.referenceboard.label"));
        jlCoincicendeWindow.setText(I18n.getString("view.softwarefilters.window.label") + " (\u00b5s)");
    }

    /**
     * A null name restores defFont; any other name builds that font family with defFont's style
     * and size.
     */
    public void updateFont(String fontName) {
        Font font;
        if (fontName != null) {
            font = new Font(fontName, defFont.getStyle(), defFont.getSize());
        } else {
            font = defFont;
        }
        jcbCoincidenceMode.setFont(font);
        jcbReferenceBoard.setFont(font);
        jcbReferenceChannel.setFont(font);
        jlCoincidenceMode.setFont(font);
        jlReferenceBoard.setFont(font);
        jlReferenceChannel.setFont(font);
        jlCoincicendeWindow.setFont(font);
        jtCoincidenceWindow.setFont(font);
    }

    /**
     * Shows the label for a stored identifier, or the placeholder when the identifier is null or
     * empty.
     */
    private void updateReferenceChannel(String par) {
        if (par == null || par.isEmpty()) {
            jcbReferenceChannel.setSelectedItem(NO_REFERENCE_CH);
        } else {
            jcbReferenceChannel.setSelectedItem(new ReferenceChannelMarshaller(view.getModel().getConfiguration().getBoardList()).labelFromIdentifier(par));
        }
    }

    private void updateReferenceBoard(String par) {
        if (par == null || par.isEmpty()) {
            jcbReferenceBoard.setSelectedItem(NO_REFERENCE_BD);
        } else {
            jcbReferenceBoard.setSelectedItem(new ReferenceBoardMarshaller(view.getModel().getConfiguration().getBoardList()).labelFromIdentifier(par));
        }
    }

    private void updateCoincidenceMode() {
        Configuration model = view.getModel().getConfiguration();
        CoincidenceMode mode = model.getTimeCorrelationsModel().getCoincidenceMode();
        jcbCoincidenceMode.setSelectedItem(mode);
        updateChannelList(model.getBoardList());
        updateBoardList(model.getBoardList());
        updateStatus();
        // Any coincidence mode other than SINGLES forces list time sorting on in the acquisition
        // model. This runs at start-up and on every mode change, and it never turns sorting off.
        if (mode != CoincidenceMode.SINGLES) {
            model.getAcquisitionModel().setListTimeSorting(true);
        }
    }

    /**
     * Editable means: ONLINE always; OFFLINE_BUFFERS only when an offline run name is set;
     * OFFLINE_LIST also needs a sorted list source; any other state never. The reference channel
     * is enabled only for ONE2ALL and ONEVETOALL, the reference board only for ONEBRDVETO, and the
     * window for every mode but SINGLES, each only when editable. Example: OFFLINE_LIST with an
     * unsorted source disables every control here.
     */
    private void updateStatus() {
        final CoincidenceMode mode = view.getModel().getConfiguration().getTimeCorrelationsModel().getCoincidenceMode();
        final boolean editable;
        switch ((ApplicationState) view.getModel().getStateModel().getCurrentState()) {
            case ONLINE:
                editable = true;
                break;
            case OFFLINE_BUFFERS:
                editable = view.getModel().getOfflineModel().getOfflineRunName() != null;
                break;
            case OFFLINE_LIST:
                editable = view.getModel().getOfflineModel().getOfflineRunName() != null && view.getModel().getOfflineModel().isOfflineListSourceSorted();
                break;
            default:
                editable = false;
                break;
        }

        jcbCoincidenceMode.setEnabled(editable);

        boolean enabled;
        switch (mode) {
            case ONE2ALL:
            case ONEVETOALL:
                enabled = editable;
                break;
            default:
                enabled = false;
        }
        jcbReferenceChannel.setEnabled(enabled);

        switch (mode) {
            case ONEBRDVETO:
                enabled = editable;
                break;
            default:
                enabled = false;
        }
        jcbReferenceBoard.setEnabled(enabled);

        enabled = (!CoincidenceMode.SINGLES.equals(mode) && editable);
        jtCoincidenceWindow.setEnabled(enabled);
    }

    /**
     * Builds one label per channel across all boards, in board order and then channel order, after
     * the placeholder. A null board list gives only the placeholder, and boards with a null
     * channel list add nothing.
     */
    private void updateChannelList(List<Board> boardList) {
        List<String> values = new ArrayList<>();
        ReferenceChannelMarshaller rcm = new ReferenceChannelMarshaller(boardList);
        if (boardList != null) {
            int boardCount = boardList.size();
            for (int bid = 0; bid < boardCount; bid++) {
                Board b = boardList.get(bid);
                List<Channel> channels = b.getChannelList();
                if (channels != null) {
                    int channelCount = channels.size();
                    for (int cid = 0; cid < channelCount; cid++) {
                        values.add(rcm.marshall(channels.get(cid)));
                    }
                }
            }
        }
        // Detached while the items are replaced so the removals and additions cannot write to the
        // model.
        jcbReferenceChannel.removeActionListener(channelActionListener);
        jcbReferenceChannel.removeAllItems();
        jcbReferenceChannel.addItem(NO_REFERENCE_CH);
        for (String str : values) {
            jcbReferenceChannel.addItem(str);
        }
        // Re-attached before the selection below, so that selection passes through
        // channelActionListener. A stored identifier whose label is no longer listed falls back to
        // the placeholder, and the model's reference is cleared.
        jcbReferenceChannel.addActionListener(channelActionListener);
        String identifier = view.getModel().getConfiguration().getTimeCorrelationsModel().getReferenceChannel();
        if (identifier == null || identifier.isEmpty()) {
            jcbReferenceChannel.setSelectedItem(NO_REFERENCE_CH);
        } else {
            String label = rcm.labelFromIdentifier(identifier);
            if (values.contains(label)) {
                jcbReferenceChannel.setSelectedItem(label);
            } else {
                jcbReferenceChannel.setSelectedItem(NO_REFERENCE_CH);
            }
        }
    }

    /**
     * Same rebuild as updateChannelList, with one label per board in list order after the
     * placeholder; a stored board missing from the new list falls back to the placeholder.
     */
    private void updateBoardList(List<Board> boardList) {
        List<String> values = new ArrayList<>();
        ReferenceBoardMarshaller rbm = new ReferenceBoardMarshaller(boardList);
        if (boardList != null) {
            int boardCount = boardList.size();
            for (int bid = 0; bid < boardCount; bid++) {
                Board b = boardList.get(bid);
                values.add(rbm.marshall(b));
            }
        }
        // Detached for the same reason as in updateChannelList: refilling the combo would
        // otherwise fire boardActionListener.
        jcbReferenceBoard.removeActionListener(boardActionListener);
        jcbReferenceBoard.removeAllItems();
        jcbReferenceBoard.addItem(NO_REFERENCE_BD);
        for (String str : values) {
            jcbReferenceBoard.addItem(str);
        }
        jcbReferenceBoard.addActionListener(boardActionListener);
        String identifier = view.getModel().getConfiguration().getTimeCorrelationsModel().getReferenceBoard();
        if (identifier == null || identifier.isEmpty()) {
            jcbReferenceBoard.setSelectedItem(NO_REFERENCE_BD);
        } else {
            String label = rbm.labelFromIdentifier(identifier);
            if (values.contains(label)) {
                jcbReferenceBoard.setSelectedItem(label);
            } else {
                jcbReferenceBoard.setSelectedItem(NO_REFERENCE_BD);
            }
        }
    }

    /**
     * Null shows "0". Other values use Double.toString, so 2.5 shows "2.5" and 0.0001 shows
     * "1.0E-4", which still parses back to the same double.
     */
    private void updateCorrelationWindow(Double value) {
        if (value == null) {
            jtCoincidenceWindow.setText("0");
        } else {
            jtCoincidenceWindow.setText(Double.toString(value));
        }
    }

    /**
     * Removes the shared listener before adding it again. A board that is in both lists therefore
     * ends up with a single registration and is not refreshed twice per rename.
     */
    private void onBoardListChange(List<Board> old, List<Board> current) {
        for (Board board : old) {
            board.removePropertyChangeListener("label", labelListener);
            for (Channel c : board.getChannelList()) {
                c.removePropertyChangeListener("SW_PARAMETER_CH_LABEL", labelListener);
            }
        }
        for (Board board : current) {
            board.addPropertyChangeListener("label", labelListener);
            for (Channel c : board.getChannelList()) {
                c.addPropertyChangeListener("SW_PARAMETER_CH_LABEL", labelListener);
            }
        }
    }
}
