/*
 * Serves as the Swing action base for the view: subclasses put their work in call, and
 * actionPerformed runs call and passes any exception to the model's exception handler instead of
 * letting it reach the event thread. Each action holds a set of application states, and
 * onApplicationStateChange enables the action only when the given state is in that set. The name,
 * icon and tooltip helpers read and write the standard Action keys. The protected accessors reach
 * the controller, model and view through the application singleton.
 */
package it.caen.compass.view.actions;

import it.caen.compass.CompassApp;
import it.caen.compass.controller.CompassController;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.I18n;
import it.caen.compass.view.CompassView;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

public class FrontendAction extends AbstractAction {

    protected static final Logger LOG = Logger.getLogger(FrontendAction.class.getName());
    /**
     * States in which onApplicationStateChange enables the action; never null, since every
     * constructor assigns the empty set and setEnabledStates rejects null.
     */
    private Set<ApplicationState> enabledStates;

    public FrontendAction() {

        // Starts empty, so a state change disables the action until a subclass supplies its own
        // states.
        this.enabledStates = Collections.EMPTY_SET;
    }


    public FrontendAction(String name) {
        super(name);
        this.enabledStates = Collections.EMPTY_SET;
    }

    public FrontendAction(String name, Icon icon) {
        super(name, icon);
        this.enabledStates = Collections.EMPTY_SET;
    }

    public Set<ApplicationState> getEnabledStates() {
        return enabledStates;
    }

    public void setEnabledStates(Set<ApplicationState> enabledStates) {
        // Rejecting null here lets onApplicationStateChange call contains without a null check.
        if (enabledStates == null) {
            throw new NullPointerException();
        }
        this.enabledStates = enabledStates;
    }

    /**
     * The default body throws, so an action that overrides neither call nor actionPerformed
     * reports an unsupported operation through the exception handler.
     */
    public void call(ActionEvent e) {
        throw new UnsupportedOperationException(I18n.getString("generic.error.notsupported"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            call(e);
        }
        catch (Exception ex) {
            handleException(ex);
        }
    }

    //-------------------------------------------------------------
    // Action helpers
    //-------------------------------------------------------------
    public String getName() {
        return (String)getValue(Action.NAME);
    }

    public void setName(String label) {
        putValue(Action.NAME, label);
    }

    public Icon getIcon() {
        return (Icon)getValue(Action.SMALL_ICON);
    }

    public void setIcon(Icon icon) {
        putValue(Action.SMALL_ICON, icon);
    }

    public String getToolTip() {
        return (String)getValue(Action.SHORT_DESCRIPTION);
    }

    public void setToolTip(String string) {
        putValue(Action.SHORT_DESCRIPTION, string);
    }

    //-------------------------------------------------------------
    // Utilities and model accessors
    //-------------------------------------------------------------
    private void handleException(Exception ex) {
        getModel().getExceptionHandler().handle(ex);
    }

    protected CompassApp getApp() {
        return CompassApp.getInstance();
    }

    protected CompassController getController() {
        return getApp().getController();
    }

    protected CompassModel getModel() {
        return CompassApp.getInstance().getModel();
    }

    protected CompassView getView() {
        return CompassApp.getInstance().getView();
    }

    protected String getLocalizedString(String key) {

        return I18n.getString(key);
    }

    public void onApplicationStateChange(ApplicationState currentState) {
        setEnabled(getEnabledStates().contains(currentState));
    }
}
