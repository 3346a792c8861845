/*
 * Closes the current project or configuration from any of the open, online or offline states
 * listed in init. call first clears the project data source and both import paths, then chooses
 * the next state from the current one. The open-file states go to PROJECT_CLOSING and ONLINE goes
 * to CHECKINGHV. The offline states store a configuration snapshot as the last saved one, then
 * move to DISCONNECTING or PROJECT_CLOSING. The work after the transition is left to whatever
 * reacts to the new state.
 */
package it.caen.compass.view.actions;

import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.DataSource;
import it.caen.compass.model.I18n;
import it.caen.compass.model.StateModel;

import java.awt.event.ActionEvent;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class ConfigurationCloseAction extends FrontendAction {

    private final ImageIcon icon;
    
    public ConfigurationCloseAction() {
        
        ImageIcon temp;
        
        try {
            temp = new ImageIcon(ImageIO.read(
                    ClassLoader.getSystemResourceAsStream("images/closeconfiguration.png")));
        } catch (Exception ex) {
            Logger.getLogger(ConfigurationCloseAction.class.getName())
                    .log(Level.WARNING, "missing icon", ex);
            
            temp = null;
        }
        
        this.icon = temp;
        
        init();
        
    }

    @Override
    public void call(ActionEvent e) {
        // Fetched once because the switch reads it and every branch writes to it.
        StateModel stateModel = getModel().getStateModel();
        
        // Clear the project data source.
        getModel().setProjectDataSource(DataSource.UNDEFINED);
        
        // Reset the imported sources.
        getModel().getImportModel().setImportSpectrumPath(null);
        getModel().getImportModel().setImportSpectraSumPath(null);
        
        // The cast requires the state model to hold ApplicationState values. Any state not listed
        // falls to default, so only the cleared data source and import paths change.
        switch ((ApplicationState) stateModel.getCurrentState()) {
            
            case PROJECT_OPEN:
            case SPECTRUM_OPEN:
            case SPECTRASUM_OPEN:
            case LIST_OPEN:
                stateModel.setCurrentState(ApplicationState.PROJECT_CLOSING);
                break;
                
            // From ONLINE the close goes through CHECKINGHV, the same target DisconnectAction
            // sets.
            case ONLINE:
                stateModel.setCurrentState(ApplicationState.CHECKINGHV);
                break;
                
            case OFFLINE_BUFFERS:
                // The snapshot is stored before the state change, so anything reacting to
                // DISCONNECTING already finds it set.
                getModel().setLastSavedConfiguration(getModel().getConfiguration().saveToMemento());
                stateModel.setCurrentState(ApplicationState.DISCONNECTING);
                break;
                
            case OFFLINE_LIST:
            case OFFLINE_SPECTRA:
                // Same snapshot step as for OFFLINE_BUFFERS, but these two states skip
                // disconnecting and go straight to PROJECT_CLOSING.
                getModel().setLastSavedConfiguration(getModel().getConfiguration().saveToMemento());
                stateModel.setCurrentState(ApplicationState.PROJECT_CLOSING);
                break;
                
            default: break;
        }
    }

    private void init() {
        
        setName(I18n.getString("view.actions.configuration.close.name"));
        
        setToolTip(I18n.getString("view.actions.configuration.close.tooltip"));
        
        setIcon(icon);
        
        setEnabledStates(
                EnumSet.of(
                        ApplicationState.PROJECT_OPEN, 
                        ApplicationState.ONLINE,
                        ApplicationState.OFFLINE_BUFFERS,
                        ApplicationState.OFFLINE_LIST,
                        ApplicationState.OFFLINE_SPECTRA,
                        ApplicationState.SPECTRUM_OPEN,
                        ApplicationState.SPECTRASUM_OPEN,
                        ApplicationState.LIST_OPEN));
        
    }

    public void updateLocale() {
        setName(I18n.getString("view.actions.configuration.close.name"));
        
        setToolTip(I18n.getString("view.actions.configuration.close.tooltip"));
        
    }
    
}
