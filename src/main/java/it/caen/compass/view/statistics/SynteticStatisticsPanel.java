/*
 * Shows live acquisition statistics: a top row with the elapsed or processing time, the optional
 * timed-run duration and a scientific-notation checkbox, above a board table and a channel table
 * stacked in one scroll pane. The constructor builds the tables and fonts, then init wires
 * listeners on the acquisition model so the timed-run label and checkbox follow configuration
 * changes. A listener on the application state picks the time label text and starts or stops a
 * single-thread scheduler that refreshes the elapsed time every 250 ms while acquiring or
 * reprocessing. updateResources and updateFont let the enclosing view re-apply translations and a
 * chosen font family.
 */
package it.caen.compass.view.statistics;

import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.DataSource;
import it.caen.compass.model.I18n;
import it.caen.compass.view.CompassView;
import it.caen.compass.view.utils.TableBuilder;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.time.DurationFormatUtils;

public class SynteticStatisticsPanel extends JPanel {

    /**
     * Format shared by the elapsed-time and timed-run labels, e.g. 90000 ms becomes 00:01:30.
     */
    private static final String REAL_TIME_VALUE_PATTERN = "HH:mm:ss"; //NOI18N

    private final JPanel jpTop;
    private final JPanel jpStatistics;
    private final JLabel jlRealTimeLabel;
    private final JLabel jlRealTimeValue;
    private final JLabel jlTimedRunLabel;
    private final JLabel jlTimedRunValue;
    private final JCheckBox jckScientific;

    private final JScrollPane jspCenter;

    private final JTable jtChannelsStatistics;
    private final JTable jtBoardsStatistics;

    private final ChannelStatisticsTableModel channelStatisticsModel;
    private final BoardStatisticsTableModel boardStatisticsModel;

    /**
     * Header font read in the constructor before updateFont can change it, so updateFont(null) can
     * restore it.
     */
    private final Font defTableFont;
    /**
     * Not final because it is derived from the panel font inside init rather than in the
     * constructor.
     */
    private Font defMediumFont;

    private final CompassView view;

    private static final Logger LOG = Logger.getLogger(SynteticStatisticsPanel.class.getName());

    public SynteticStatisticsPanel(CompassView view) {
        this.view = view;

        jpTop = new JPanel();
        jpStatistics = new JPanel();
        jlRealTimeLabel = new JLabel();
        jlRealTimeValue = new JLabel();
        jlTimedRunLabel = new JLabel();
        jlTimedRunValue = new JLabel();
        jckScientific = new JCheckBox();

        // Both table models read the same configuration, and createTable derives its font from
        // this panel, so the panel must exist before these calls.
        channelStatisticsModel = new ChannelStatisticsTableModel(view.getModel().getConfiguration());
        jtChannelsStatistics = createTable(channelStatisticsModel);

        boardStatisticsModel = new BoardStatisticsTableModel(view.getModel().getConfiguration());
        jtBoardsStatistics = createTable(boardStatisticsModel);
        
        jspCenter = new JScrollPane();
        jspCenter.getVerticalScrollBar().setUnitIncrement(16);
        defTableFont = jtChannelsStatistics.getTableHeader().getFont();

        init();
    }

    private void init() {

        Configuration configuration = view.getModel().getConfiguration();

        jspCenter.setBorder(BorderFactory.createEmptyBorder());

        // With a 12 pt panel font the labels use 16 pt and the value labels 20 pt.
        defMediumFont = getFont().deriveFont(getFont().getSize() + 4.0f);
        Font fBig = getFont().deriveFont(getFont().getSize() + 8.0f);

        jlRealTimeLabel.setFont(defMediumFont);
        jlRealTimeValue.setFont(fBig);
        jlTimedRunLabel.setFont(defMediumFont);
        jlTimedRunValue.setFont(fBig);
        
        setLayout(new BorderLayout());
        jpTop.setLayout(new GridBagLayout());
        jpStatistics.setLayout(new GridBagLayout());
        
        // The event's new value is cast to long, so this property must be fired with a Long value.
        configuration.getAcquisitionModel().addPropertyChangeListener("timedRunDuration",
                (PropertyChangeEvent e) -> {
                    long millis = (long) e.getNewValue();
                    updateTimedRunDuration(millis);
                });

        // Listeners only react to later changes, so the current duration and enabled flag are
        // applied once here.
        updateTimedRunDuration(configuration.getAcquisitionModel().getTimedRunDuration());

        configuration.getAcquisitionModel().addPropertyChangeListener("timedRunEnabled",
                (PropertyChangeEvent e) -> updateTimedRunEnable((boolean) e.getNewValue()));

        updateTimedRunEnable(configuration.getAcquisitionModel().isTimedRunEnabled());

        updateResources();

        // The checkbox only writes to the statistics model; its selected state is set from that
        // model once, by the call below.
        jckScientific.addActionListener(e -> configuration.getAcquisitionModel().getStatistics().setScientificNotation((jckScientific.isSelected())));

        onScienticNotationChange(configuration.getAcquisitionModel().getStatistics().isScientificNotation());

        addComponents();
        
        // The handle and executor persist between state events so a later non-running state can
        // cancel the task started by an earlier running state.
        view.getModel().getStateModel().addCurrentStateListener(new PropertyChangeListener() {
            private Future handle = null;
            ScheduledExecutorService executor;

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                ApplicationState state = (ApplicationState) evt.getNewValue();
                // First switch chooses the time label: processing time for offline, reprocess and
                // list states, real time otherwise.
                switch (state) {
                    case OFFLINE_BUFFERS:
                    case OFFLINE_LIST:
                    case OFFLINE_SPECTRA:
                    case OFFLINE_RUNLOADING:
                    case REPROCESS_STARTING:
                    case REPROCESS_STOPPING:
                    case REPROCESSING:
                    case LIST_IMPORTING:
                    case LIST_OPEN:
                        jlRealTimeLabel.setText(I18n.getString("view.statistics.processingtime.label"));
                        break;
                    case COMMITTING:
                        if (view.getModel().getProjectDataSource() == DataSource.ONLINE) {

                            jlRealTimeLabel.setText(I18n.getString("view.statistics.realtime.label"));
                            jlRealTimeLabel.setText(I18n.getString("view.statistics.realtime.label"));
                        } else {
                            jlRealTimeLabel.setText(I18n.getString("view.statistics.processingtime.label"));
                            jlRealTimeLabel.setText(I18n.getString("view.statistics.realtime.label"));
                        }
                        break;
                    default:
                        jlRealTimeLabel.setText(I18n.getString("view.statistics.realtime.label"));
                }
                // Second switch drives the refresh timer: start it in running states, take a
                // single reading while waiting, stop it in every other state.
                switch (state) {
                    case REPROCESSING:
                    case ACQUISITION_FREE:
                    case ACQUISITION_TIMED:
                        // A terminated executor cannot accept tasks, so a new one is created when
                        // the previous one was shut down or never existed.
                        if (executor == null || executor.isTerminated()) {
                            executor = Executors.newSingleThreadScheduledExecutor();
                        }
                        // Starts at once and repeats every 250 ms, so the seconds field updates
                        // about four times per second.
                        handle = executor.scheduleAtFixedRate(() -> updateRealTime(), 0, 250, TimeUnit.MILLISECONDS);
                        break;
                    case ACQUISITION_WAITING:
                        updateRealTime();
                        break;
                    // Deliberately falls through: one final reading is taken before the timer is
                    // stopped like any other state.
                    case ACQUISITION_STOPPING:
                        updateRealTime();
                    default:
                        if (handle != null) {
                            if (handle.isCancelled()) {
                                LOG.warning("real time update task is already cancelled");
                            } else if (handle.isDone()) {
                                LOG.warning("real time update task is already done");
                            } else {
                                // cancel(true) interrupts the task if it is in the middle of a
                                // refresh.
                                handle.cancel(true);
                            }
                            handle = null;
                        }
                        if (executor != null) {
                            // Waits up to 5 seconds for a graceful stop, then shutdownNow in
                            // finally forces termination whether or not the wait succeeded or was
                            // interrupted.
                            try {
                                executor.shutdown();
                                executor.awaitTermination(5, TimeUnit.SECONDS);
                            } catch (InterruptedException ex) {
                                LOG.warning("Real time updater executor shutdown was interrupted");
                            } finally {
                                if (!executor.isTerminated()) {
                                    LOG.warning("Real time updated executor has non-finished tasks");
                                }
                                executor.shutdownNow();
                            }
                            // Cleared so the next running state builds a fresh executor.
                            executor = null;
                        }
                        break;
                }
            }
        });

        // Shows 00:00:00 until the first state change triggers a reading.
        jlRealTimeValue.setText(DurationFormatUtils.formatDuration(0, REAL_TIME_VALUE_PATTERN));
    }

    private void addComponents() {
        addComponentsToTopPanel();
        addComponentsToCenterPanel();
        add(jpTop, BorderLayout.NORTH);
        add(jspCenter, BorderLayout.CENTER);
    }

    /**
     * All top-row components share row 0 and are placed left to right by RELATIVE.
     */
    private void addComponentsToTopPanel() {
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.weightx = 0.1;
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = 0;

        jpTop.add(jlRealTimeLabel, gbc);
        // Components after the first label get a 5 pixel left gap.
        gbc.insets = new Insets(0, 5, 0, 0);
        jpTop.add(jlRealTimeValue, gbc);
        jpTop.add(jlTimedRunLabel, gbc);
        jpTop.add(jlTimedRunValue, gbc);

        // The larger weight gives the checkbox the spare width, and EAST anchoring pushes it to
        // the right edge.
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.EAST;
        jpTop.add(jckScientific, gbc);
    }

    /**
     * The tables are placed in a plain panel rather than in their own scroll panes, so their
     * headers do not appear automatically and are added as separate rows.
     */
    private void addComponentsToCenterPanel() {
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.gridx = 0;
        gbc.gridy = GridBagConstraints.RELATIVE;

        jpStatistics.add(jtBoardsStatistics.getTableHeader(), gbc);
        jpStatistics.add(jtBoardsStatistics, gbc);

        gbc.insets = new Insets(5, 0, 0, 0);
        jpStatistics.add(jtChannelsStatistics.getTableHeader(), gbc);

        gbc.insets = new Insets(0, 0, 0, 0);
        // Only the channel table takes extra vertical space, keeping the rows above packed at the
        // top.
        gbc.weighty = 1;
        jpStatistics.add(jtChannelsStatistics, gbc);

        jspCenter.getViewport().setView(jpStatistics);
    }

    private void updateTimedRunDuration(long millis) {
        jlTimedRunValue.setText(DurationFormatUtils.formatDuration(millis, REAL_TIME_VALUE_PATTERN));
    }

    private void updateTimedRunEnable(boolean b) {
        jlTimedRunLabel.setVisible(b);
        jlTimedRunValue.setVisible(b);
    }

    private void onScienticNotationChange(boolean selected) {
        jckScientific.setSelected(selected);
    }

    /**
     * Resets the time label to the real-time text regardless of the current state; the state
     * listener sets it again on the next state change.
     */
    public void updateResources() {
        jlRealTimeLabel.setText(I18n.getString("view.statistics.realtime.label"));
        jlTimedRunLabel.setText(I18n.getString("view.statistics.runtime.label"));
        jckScientific.setText(I18n.getString("generic.notation.scientific"));
        boardStatisticsModel.updateResources();
        channelStatisticsModel.updateResources();
    }

    /**
     * Keeps the default style and size and swaps only the family; null restores the defaults
     * captured earlier. The large value labels are not changed.
     */
    public void updateFont(String fontName) {

        Font tableFont;
        if (fontName != null) {
            tableFont = new Font(fontName, defTableFont.getStyle(), defTableFont.getSize());
        } else {
            tableFont = defTableFont;
        }
        jtChannelsStatistics.getTableHeader().setFont(tableFont);
        jtBoardsStatistics.getTableHeader().setFont(tableFont);

        Font mediumFont;
        if (fontName != null) {
            mediumFont = new Font(fontName, defMediumFont.getStyle(), defMediumFont.getSize());
        } else {
            mediumFont = defMediumFont;
        }

        jlRealTimeLabel.setFont(mediumFont);
        jlTimedRunLabel.setFont(mediumFont);
        jckScientific.setFont(mediumFont);
    }

    /**
     * Called from the scheduler thread and directly from the state listener. Any exception is
     * caught so that a failure does not suppress later runs of the fixed-rate task; a null start
     * time shows zero instead.
     */
    private void updateRealTime() {
        try {
            Instant startTime = view.getModel().getConfiguration().getAcquisitionModel().getStatistics().getStartTime();
            if (startTime == null) {
                LOG.warning("Cannot evaluate real time due to acquisition start time being null"); //NOI18N
                jlRealTimeValue.setText(DurationFormatUtils.formatDuration(0, REAL_TIME_VALUE_PATTERN));
                return;
            }
            Duration duration = Duration.between(startTime, Instant.now());
            jlRealTimeValue.setText(DurationFormatUtils.formatDuration(duration.toMillis(), REAL_TIME_VALUE_PATTERN));
        } catch (Exception ex) {
            LOG.fine("Acquisition real time evaluation error");
        }
    }

    /**
     * Cells of String-class columns use the panel font enlarged by 4 points, matching the medium
     * label font.
     */
    private JTable createTable(TableModel model) {
        TableBuilder tbc = new TableBuilder(new JTable(model));
        Font fMedium = getFont().deriveFont(getFont().getSize() + 4.0f);
        tbc.setDefaults().setDefaults(String.class).setFont(fMedium, String.class);
        return tbc.getTable();
    }

}
