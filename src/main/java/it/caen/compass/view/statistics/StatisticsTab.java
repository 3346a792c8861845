/*
 * Tab that fills its area with a single statistics panel built from the view, placed in the center
 * of a BorderLayout. Locale and font changes are forwarded to that panel; updateLocale also runs
 * once at construction so its text starts out translated.
 */
package it.caen.compass.view.statistics;

import it.caen.compass.view.CompassView;

import java.awt.BorderLayout;
import java.util.logging.Logger;

import javax.swing.JPanel;

public class StatisticsTab extends JPanel {

    private static final Logger LOG = Logger.getLogger(StatisticsTab.class.getName());

    private final CompassView view;
    private final SynteticStatisticsPanel jpStatistics;
    
    public StatisticsTab(final CompassView view) {
        this.view = view;
        this.jpStatistics = new SynteticStatisticsPanel(view);
        init();
    }
    
    private void init() {
        setLayout(new BorderLayout());
        initComponents();
        addComponents();  
        updateLocale();
    }

    private void initComponents() {
    }
    
    private void addComponents() {
        add(jpStatistics, BorderLayout.CENTER);
    }
    
    public void updateLocale() {
        jpStatistics.updateResources();
    }

    public void updateFont(String fontName) {
        jpStatistics.updateFont(fontName);
    }
}
