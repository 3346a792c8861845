/*
 * Shows or hides the plot window by writing the plotter model's visibility flag, and keeps the
 * action's name and tooltip in step with that flag. init registers a listener for the
 * plotterVisible property, so the label follows the model whichever control changed it. It then
 * applies the current value once, so the label is right before any change fires. updateLocale
 * reloads all four strings and reapplies the pair that matches the current visibility.
 */
package it.caen.compass.view.actions;

import it.caen.compass.CompassApp;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.I18n;

import java.awt.event.ActionEvent;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;

public class PlotterVisibilityAction extends FrontendAction {
    private static final Logger LOG = Logger.getLogger(PlotterVisibilityAction.class.getName());

    /**
     * The on strings come from the hide keys and are shown while the plot is visible; the off
     * strings come from the show keys and are shown while it is hidden.
     */
    private String onName;
    private String offName;
    private String onTooltip;
    private String offTooltip;

    private final ImageIcon icon;

    public PlotterVisibilityAction() {

        ImageIcon loadedIcon;
        try {
            ImageIcon imgIcon = new ImageIcon(ImageIO.read(ClassLoader.getSystemResourceAsStream("images/plot.png")));
            loadedIcon = imgIcon;
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "missing icon", ex);
            // Without the image the action has no small icon, since setIcon then stores null.
            loadedIcon = null;
        }
        this.icon = loadedIcon;
        
        init();
    }

    public void call(ActionEvent e) {

        boolean newVisibility;
        Object source = e.getSource();
        // A toggle button already holds the new state in its selection, so that value is written
        // directly. A menu item carries no state, so the model flag is inverted instead. Events
        // from any other source change nothing.
        if (source instanceof JToggleButton b) {
            newVisibility = b.isSelected();
            getModel().getPlotterModel().setPlotterVisible(newVisibility);
        }
        else if (source instanceof JMenuItem) {
            boolean oldVisibility = getModel().getPlotterModel().isPlotterVisible();
            getModel().getPlotterModel().setPlotterVisible(!oldVisibility);
        }
    }

    private void init() {
        
        setIcon(icon);
        
        offName = I18n.getString("view.actions.plotvisibility.show.name");
        onName = I18n.getString("view.actions.plotvisibility.hide.name");
        setName(offName);
        
        offTooltip = I18n.getString("view.actions.plotvisibility.show.tooltip","Open plot window");
        onTooltip = I18n.getString("view.actions.plotvisibility.hide.tooltip","Close plot window");
        setToolTip(offTooltip);
        
        // allOf makes the base state check enable this action in every application state.
        setEnabledStates(EnumSet.allOf(ApplicationState.class));
        
        CompassApp.getInstance().getModel().getPlotterModel().addPropertyChangeListener("plotterVisible",
                evt -> updateLabel((Boolean) evt.getNewValue()));
        
        updateLabel(CompassApp.getInstance().getModel().getPlotterModel().isPlotterVisible());
    }

    private void updateLabel(boolean enable) {

        if (enable) {
            setName(onName);
            setToolTip(onTooltip);
        }
        else {
            setName(offName);
            setToolTip(offTooltip);
        }
    }

    public void updateLocale() {
        
        offName = I18n.getString("view.actions.plotvisibility.show.name");
        onName = I18n.getString("view.actions.plotvisibility.hide.name");
        
        offTooltip = I18n.getString("view.actions.plotvisibility.show.tooltip","Open plot window");
        onTooltip = I18n.getString("view.actions.plotvisibility.hide.tooltip","Close plot window");
        
        if (CompassApp.getInstance().getModel().getPlotterModel().isPlotterVisible()) {
            setName(onName);
            setToolTip(onTooltip); 
        }
        else {
            setName(offName);
            setToolTip(offTooltip);
        }
    }
}
