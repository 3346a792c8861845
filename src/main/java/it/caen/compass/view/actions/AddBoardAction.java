/*
 * Opens the board-adding dialog by creating an AddBoardController on the shared model and running
 * it each time the action fires. The constructor reads the icon from the classpath and falls back
 * to a placeholder icon if reading throws. It then calls init, which sets the localized name and
 * tooltip, the icon and the states where the action is enabled. In PROJECT_OPEN the enabled flag
 * is decided by the board list instead of the inherited state handling.
 */
package it.caen.compass.view.actions;

import it.caen.compass.controller.configuration.AddBoardController;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.I18n;
import it.caen.compass.view.utils.MissingIcon;

import java.awt.event.ActionEvent;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * <p><strong>Description:</strong><br>
 * il classico dialogo per aggiungere delle schede
 * </p>
 */

public class AddBoardAction extends FrontendAction {

    private final Icon icon;
    
    public AddBoardAction() {
        
        Icon temp;
        
        try {
            // A missing resource gives a null stream, which ImageIO.read rejects with an
            // exception, so the broad catch also covers that case.
            temp = new ImageIcon(ImageIO.read(
                    ClassLoader.getSystemResourceAsStream("images/addboard.png")));
        } catch (Exception ex) {
            Logger.getLogger(ConfigurationCloseAction.class.getName())
                    .log(Level.WARNING, "missing icon", ex);
            
            temp = new MissingIcon();
        }
        
        this.icon = temp;
        
        init();
        
    }

    @Override
    public void call(ActionEvent e) {
        AddBoardController abc; abc = new AddBoardController(getModel());
        abc.run();
    }
    
    private void init() {
        
        setName(I18n.getString("view.actions.configuration.addboard.name"));
        
        setToolTip(I18n.getString("view.actions.configuration.addboard.tooltip"));
        
        setIcon(icon);
        
        setEnabledStates(EnumSet.of(ApplicationState.PROJECT_OPEN, ApplicationState.ONLINE));
        
    }

    public void updateLocale() {
        setName(I18n.getString("view.actions.configuration.addboard.name"));
        
        setToolTip(I18n.getString("view.actions.configuration.addboard.tooltip"));
        
    }

    @Override
    public void onApplicationStateChange(ApplicationState currentState) {
        
        // Only PROJECT_OPEN is handled here: an empty board list enables the action and one or
        // more boards disable it. Every other state goes to the inherited handling.
        if (currentState == ApplicationState.PROJECT_OPEN) {
            setEnabled(getModel().getConfiguration().getBoardList().isEmpty());
        } else super.onApplicationStateChange(currentState);
        
    }
    
}
