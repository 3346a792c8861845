package it.caen.compass.view.acquisition;

import it.caen.compass.model.AcquisitionModel;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.CompassModel;
import it.caen.compass.view.CompassView;

import java.beans.PropertyChangeEvent;

import javax.swing.JPanel;

/**
 * Common superclass for sub-panels in the {@link AcquisitionTab} panel. Acts as a simple
 * facade to the model and as a container for common code.
 */
public abstract class AbstractSavingPanel extends JPanel {

  /**
   * The main view.
   */
  protected final CompassView view;

  /**
   * Constructor.
   * 
   * @param view the main view
   */
  public AbstractSavingPanel(CompassView view) {
    this.view = view;
    init();
  }
  
  /**
   * Convenience method to get the COMPASS model.
   * @return COMPASS model
   */
  protected CompassModel getModel() {
    return view.getModel();
  }
  
  /**
   * Convenience method to get the acquisition model.
   * @return acquisition model
   */
  protected AcquisitionModel getAcquisitionModel() {
    return view.getModel().getConfiguration().getAcquisitionModel();
  }
  
  /**
   * Convenience method to get the current state of the acquisition machine.
   * 
   * @return current state
   */
  protected ApplicationState getCurrentState() {
    return (ApplicationState)view.getModel().getStateModel().getCurrentState();
  }
  
  /**
   * Registers the current state listener that forwards to {@link #onStateChange(PropertyChangeEvent)}.
   */
  private void init() {
    view.getModel().getStateModel().addCurrentStateListener(e -> onStateChange(e));
  }
  
  /**
   * Call-back method invoked by the current state listener.
   * Child classes implement it to provide their behaviour.
   * 
   * @param evt event to manage
   */
  protected abstract void onStateChange(PropertyChangeEvent evt);

  /**
   * Called to update the panel for internationalization.
   */
  public abstract void updateResources();
  
  /**
   * Called to update the panel's font.
   * 
   * @param fontName name of new font
   */
  public abstract void updateFont(String fontName);

}
