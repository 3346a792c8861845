package it.caen.compass.model;

import it.caen.compass.model.mementos.LvdsGroupMemento;

/**
 * @brief Model for the MVC architecture component.
 */
public class LvdsGroup
    extends AbstractModel
{

  /**
   * Group index property.
   */
  public static final String PROP_GROUPINDEX = "groupIndex";

  /**
   * \brief Index of the group.
   */
  private int groupIndex = 0;

  /**
   * \brief Creates the model subcomponent with default values.
   */
  public LvdsGroup() {
  }

  /**
   * \brief Creates the model subcomponent with a given group index.
   *
   * \param groupIndex Index of the group.
   */
  public LvdsGroup(int groupIndex) {
    this.groupIndex = groupIndex;
  }

  /**
   * \brief Gets the index of the current group.
   *
   * \return groupIndex.
   */
  public int getIndex() {
    return groupIndex;
  }

  /**
   * \brief Sets the index of the current group.
   *
   * \param groupIndex The index of the group.
   */
  public void setGroupIndex(int groupIndex) {
    int old = this.groupIndex;
    this.groupIndex = groupIndex;
    this.firePropertyChange(PROP_GROUPINDEX, old, groupIndex);
  }

  /**
   * \brief Creates the memento of the current group parameters.
   *
   * \return The memento of the current parameter group.
   */
  public LvdsGroupMemento saveToMemento() {
    LvdsGroupMemento memento = new LvdsGroupMemento();
    memento.setGroupIndex(this.groupIndex);

    return memento;
  }

  /**
   * \brief Restores the current group parameters from a memento.
   *
   * \param memento The memento to restore.
   */
  public void restoreFromMemento(LvdsGroupMemento memento) {
    setGroupIndex(memento.getGroupIndex());
  }

}
