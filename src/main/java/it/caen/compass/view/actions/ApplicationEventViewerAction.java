/*
 * Shows the application event log in a modal dialog, with a toolbar icon that reflects the most
 * severe event level currently recorded. The constructor loads four icons (viewer, info, warning,
 * error), leaving any one null if reading it throws an IOException. It then calls init, which
 * registers listeners on the shared application event model so that "lastEvent2" and "clear"
 * property changes recompute the icon. Invoking the action clears the event model before building
 * the panel from it. The action is enabled in every state except UNINITIALIZED, INITIALIZING and
 * SHUTDOWN.
 */
package it.caen.compass.view.actions;

import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.I18n;
import it.caen.compass.model.events.ApplicationEvent;
import it.caen.compass.view.StatusBar;
import it.caen.compass.view.events.ApplicationEventPanel;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * This action displays a viewer of application events, such as warnings and errors.<br>
 * The viewer panel is shown in a modal dialog.
 */
public class ApplicationEventViewerAction extends FrontendAction {

    private final ImageIcon iiViewer;
    private final ImageIcon iiInfo;
    private final ImageIcon iiWarning;
    private final ImageIcon iiError;
    /**
     * When true, updateResources sets the localized title as the action's name; when false no name
     * is ever set, so only the icon identifies the action.
     */
    private final boolean nameVisible;

    public ApplicationEventViewerAction() {
        // The no-argument form builds the icon-only variant.
        this(false);
    }
    
    public ApplicationEventViewerAction(boolean showname) {
        
        this.nameVisible = showname;
        
        ImageIcon temp;
        
        try {
            temp = new ImageIcon(ImageIO.read(
                    ClassLoader.getSystemClassLoader().getResourceAsStream("images/viewer.png")));
        } catch (IOException ex) {
            Logger.getLogger(StatusBar.class.getName()).log(Level.SEVERE, null, ex);
            temp = null;
        }
        iiViewer = temp;
        
        try {
            temp = new ImageIcon(ImageIO.read(
                    ClassLoader.getSystemClassLoader().getResourceAsStream("images/info.png")));
        } catch (IOException ex) {
            Logger.getLogger(StatusBar.class.getName()).log(Level.SEVERE, null, ex);
            temp = null;
        }
        iiInfo = temp;

        try {
            temp = new ImageIcon(ImageIO.read(
                    ClassLoader.getSystemClassLoader().getResourceAsStream("images/warningEvent.png")));
        } catch (IOException ex) {
            Logger.getLogger(StatusBar.class.getName()).log(Level.SEVERE, null, ex);
            temp = null;
        }
        iiWarning = temp;

        try {
            temp = new ImageIcon(ImageIO.read(
                    ClassLoader.getSystemClassLoader().getResourceAsStream("images/error.png")));
        } catch (IOException ex) {
            Logger.getLogger(StatusBar.class.getName()).log(Level.SEVERE, null, ex);
            temp = null;
        }
        iiError = temp;
        
        init();

        // complementOf yields every ApplicationState constant except the three listed, so states
        // added to the enum later are enabled without changing this line.
        setEnabledStates(EnumSet.complementOf(
                EnumSet.of(
                        ApplicationState.UNINITIALIZED,
                        ApplicationState.INITIALIZING,
                        ApplicationState.SHUTDOWN)));
        
    }

    @Override
    public void call(ActionEvent e) {
        getModel().getApplicationEventModel().clear();
        
        ApplicationEventPanel aep = new ApplicationEventPanel(
                getModel().getApplicationEventModel());
        
        JOptionPane.showMessageDialog(
                getView().getMainFrame(), aep, 
                I18n.getString("view.application.event.title"), JOptionPane.PLAIN_MESSAGE);
                
    }
    
    private void init() {

        updateResources();
        
        // Both listeners call updateIcon, so the icon follows new events and clearing; they are
        // added once per instance and this class never removes them.
        getModel().getApplicationEventModel().addPropertyChangeListener(
                "lastEvent2", evt -> updateIcon());
        
        getModel().getApplicationEventModel().addPropertyChangeListener(
                "clear", evt -> updateIcon());
        
        // The viewer icon is shown at start; updateIcon replaces it only after a listened property
        // change.
        setIcon(iiViewer);
        
    }

    private void updateIcon() {
        
        // Levels are checked from most to least severe, so the worst one present wins; for
        // example, with a warning and an error both recorded, the error icon is shown. When no
        // level is present, the plain viewer icon is restored.
        if (getModel().getApplicationEventModel()
                .getLevelPresence(ApplicationEvent.Level.ERROR).get()) {
            
            setIcon(iiError);
            
        } else if (getModel().getApplicationEventModel()
                .getLevelPresence(ApplicationEvent.Level.WARNING).get()) {
            
            setIcon(iiWarning);
            
        } else if (getModel().getApplicationEventModel()
                .getLevelPresence(ApplicationEvent.Level.INFORMATION).get()) {
            
            setIcon(iiInfo);
            
        } else {
            
            setIcon(iiViewer);
            
        }
        
    }
    
    public void updateResources() {
        // Called from init and callable again to refresh the name after a locale change; it does
        // nothing when the name is not visible.
        if (nameVisible) setName(I18n.getString("view.application.event.title"));
    }
    
}
