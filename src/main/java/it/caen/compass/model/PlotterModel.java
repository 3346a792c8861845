package it.caen.compass.model;

/**
 * Model for the MVC architecture component.
 */
public class PlotterModel
    extends AbstractModel
{

  /**
   * \brief Plotter visibility.
   */
  private boolean plotterVisible = true;

  /**
   * Plotter visibility changed event.
   */
  public static final String PROP_PLOTTERVISIBLE = "plotterVisible";

  /**
   * \brief Returns the flag for showing or hiding the plotter panel.
   *
   * \return plotterVisible.
   */
  public boolean isPlotterVisible() {
    return plotterVisible;
  }

  /**
   * \brief Sets the plotter visibility mode.
   *
   * \param plotterVisible The visibility mode.
   */
  public void setPlotterVisible(boolean plotterVisible) {
    boolean oldPlotterVisible = this.plotterVisible;
    this.plotterVisible = plotterVisible;
    firePropertyChange(PROP_PLOTTERVISIBLE, oldPlotterVisible, plotterVisible);
  }

}
