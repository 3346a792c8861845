package it.caen.compass.model;

import it.caen.compass.controller.utils.ListFilenameFilter;

import java.io.File;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

/**
 * @brief Model for the MVC architecture component.
 */
public class OfflineModel
    extends AbstractModel {

  /**
   * Reference to the original model.
   */
  private final CompassModel model;

  /**
   * @brief Offline list run name.
   * @details Storing the information about the import offline list.
   */
  private String offlineRunName = null;

  /**
   * Offline list run name property.
   */
  public static final String PROP_OFFLINERUNNAME = "offlineRunName";

  /**
   * @brief Imported list filtering level.
   * @details Storing the information about the imported list filtering level.
   */
  private FilteringLevel offlineListLevel = FilteringLevel.RAW;

  /**
   * Offline list level property.
   */
  public static final String PROP_OFFLINELISTLEVEL = "offlineListLevel";

  /**
   * @brief Spectrum type imported by offline sub-list.
   * @details Storing the information about the spectrum type imported by offline sub-list.
   */
  private String offlineSpectrumType = "";

  /**
   * @brief Spectrum stored for each spectrum type.
   */
  private final Map<SpectrumType, String> offlineSpectrumTypeMap = new EnumMap<>(SpectrumType.class);

  /**
   * Offline spectrum type property.
   */
  public static final String PROP_OFFLINESPECTRUMTYPE = "offlineSpectrumType";

  /**
   * @brief Board from which the offline spectra are imported.
   * @details Storing the information about the board from
   *          which the offline spectra are imported.
   */
  private String offlineSpectrumBoard = "";

  /**
   * Offline spectrum board property.
   */
  public static final String PROP_OFFLINESPECTRUMBRD = "offlineSpectrumBrd";

  /**
   * @brief Channel from which the offline spectra are imported.
   * @details Storing the information about the channel from which the offline spectra are imported.
   */
  private int offlineSpectrumChannel = 0;

  /**
   * Offline spectrum channel property.
   */
  public static final String PROP_OFFLINESPECTRUMCH = "offlineSpectrumCh";

  /**
   * @brief Event playback.
   */
  private boolean realTimePlayback = false;

  /**
   * Real time playback property.
   */
  public static final String PROP_REALTIMEPLAYBACK = "realTimePlayback";

  /**
   * \brief Creates the MVC model subcomponent.
   */
  public OfflineModel(CompassModel model) {
    this.model = model;
  }

  /**
   * \brief Gets the last composed run name.
   *
   * \return The last composed run name.
   */
  public String getOfflineRunName() {
    return offlineRunName;
  }

  /**
   * \brief Sets the last composed run name.
   *
   * \param runName The last composed run name.
   */
  public void setOfflineRunName(String runName) {
    String old = getOfflineRunName();
    this.offlineRunName = runName;
    firePropertyChange(PROP_OFFLINERUNNAME, old, runName);
  }

  /**
   * \brief Gets the last filtered list level.
   *
   * \return The last filtered list level.
   */
  public FilteringLevel getOfflineListLevel() {
    return offlineListLevel;
  }

  /**
   * \brief Sets the last filtered list level.
   *
   * \param listLevel The last filtered list level.
   */
  public void setOfflineListLevel(FilteringLevel listLevel) {
    FilteringLevel old = getOfflineListLevel();
    this.offlineListLevel = listLevel;
    firePropertyChange(PROP_OFFLINELISTLEVEL, old, listLevel);
  }

  /**
   * \brief Gets the offline imported spectrum type.
   *
   * \return offlineSpectrumType.
   */
  public String getOfflineSpectrumType() {
    return offlineSpectrumType;
  }

  /**
   * \brief Gets the spectrum saved for that spectrum type.
   *
   * \param type The spectrum type of which to retrieve the spectrum.
   *
   * \return The spectrum saved for that spectrum type.
   */
  public String getOfflineSpectrumType(SpectrumType type) {
    return this.offlineSpectrumTypeMap.get(type);
  }

  /**
   * \brief Sets the offline imported spectrum type.
   *
   * \param spectrumType The type of spectrum imported.
   */
  public void setOfflineSpectrumType(String spectrumType) {
    String old = getOfflineSpectrumType();
    this.offlineSpectrumType = spectrumType;
    firePropertyChange(PROP_OFFLINESPECTRUMTYPE, old, spectrumType);
  }

  /**
   * \brief Gets the offline imported spectrum board.
   *
   * \return offlineSpectrumBoard.
   */
  public String getOfflineSpectrumBoard() {
    return offlineSpectrumBoard;
  }

  /**
   * \brief Sets the offline imported spectrum board.
   *
   * \param board The spectrum board to set.
   */
  public void setOfflineSpectrumBoard(String board) {
    String old = getOfflineSpectrumBoard();
    this.offlineSpectrumBoard = board;
    firePropertyChange(PROP_OFFLINESPECTRUMBRD, old, board);
  }

  /**
   * \brief Gets the offline imported spectrum channel.
   *
   * \return offlineSpectrumChannel.
   */
  public int getOfflineSpectrumChannel() {
    return offlineSpectrumChannel;
  }

  /**
   * Sets the offline imported spectrum channel.
   *
   * @param channel The spectrum channel to be imported.
   */
  public void setOfflineSpectrumChannel(int channel) {
    int old = getOfflineSpectrumChannel();
    this.offlineSpectrumChannel = channel;
    firePropertyChange(PROP_OFFLINESPECTRUMCH, old, channel);
  }

  /**
   * \brief Gets playback status.
   *
   * \return realTimePlayback.
   */
  public boolean isRealTimePlayback() {
    return realTimePlayback;
  }

  /**
   * \brief Sets playback status.
   *
   * \param realTimePlayback The playback status.
   */
  public void setRealTimePlayback(boolean realTimePlayback) {
    boolean oldRealTimePlayback = this.realTimePlayback;
    this.realTimePlayback = realTimePlayback;
    firePropertyChange(PROP_REALTIMEPLAYBACK, oldRealTimePlayback, realTimePlayback);
  }

  /**
   * \brief Check combination between sorted data source and
   * different "saving list options" into the list of files.
   *
   * \return True if condition is consistent, false otherwise.
   */
  public boolean isOfflineListSourceSorted() {
    //> Preliminary check to avoid unnecessary scan
    if (this.model.getProjectDataSource() != DataSource.OFFLINE_LIST) {
      return false;
    }
    //> Get the run list path
    Path runPath = this.model.getProjectFolder()
        .resolve("DAQ")
        .resolve(getOfflineRunName());
    //> Scan each "filtering level" folder for each list file format
    for (FilteringLevel level : FilteringLevel.values()) {
      File listPath = runPath.resolve(level.toString()).toFile();
      for (FileFormatList format : FileFormatList.values()) {
        //> Check if there are files with NChFile mode
        File[] filesList = listPath.listFiles(new ListFilenameFilter(
            level,
            SavingOptionList.NCHFILES,
            format,
            false
        ));
        //> If there are files with NChFile mode,
        // than the source is definitely unsorted
        if (filesList != null && filesList.length > 0) {
          return false;
        }
        //> Check if there are not-hidden files with single file mode
        filesList = listPath.listFiles(new ListFilenameFilter(
            level,
            SavingOptionList.SINGLEFILE,
            format,
            false
        ));
        //> If there are not-hidden files with SingleFile mode,
        // than the source is definitely unsorted
        if (filesList != null && filesList.length > 0) {
          return false;
        }
        //> Check if there are hidden files with single file mode
        filesList = listPath.listFiles(new ListFilenameFilter(
            level,
            SavingOptionList.SINGLEFILE,
            format,
            true
        ));
        //> If there are hidden files with SingleFile mode,
        // than the source is definitely sorted
        if (filesList != null && filesList.length > 0) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * \brief Check combination between single file data source and different "saving list options" into the list of files.
   *
   * \return True if condition is consistent, false otherwise.
   */
  public boolean isOfflineListSourceSingle() {
    //> Preliminary check to avoid unnecessary scan
    if (this.model.getProjectDataSource() != DataSource.OFFLINE_LIST) {
      return false;
    }
    //> Get the run list path
    Path runPath = this.model.getProjectFolder()
        .resolve("DAQ")
        .resolve(getOfflineRunName());
    //> Scan each "filtering level" folder for each list file format
    for (FilteringLevel level : FilteringLevel.values()) {
      File listPath = runPath.resolve(level.toString()).toFile();
      for (FileFormatList format : FileFormatList.values()) {
        //> Check if there are files with NChFile mode
        File[] filesList = listPath.listFiles(new ListFilenameFilter(
            level,
            SavingOptionList.NCHFILES,
            format,
            false
        ));
        //> If there are files with NChFile mode,
        // than the source is definitely unsorted
        if (filesList != null && filesList.length > 0) {
          return false;
        }
        //> Check if there are not-hidden files with single file mode
        filesList = listPath.listFiles(new ListFilenameFilter(
            level,
            SavingOptionList.SINGLEFILE,
            format,
            false
        ));
        //> If there are not-hidden files with SingleFile mode,
        // than the source is definitely single
        if (filesList != null && filesList.length > 0) {
          return true;
        }
        //> Check if there are hidden files with single file mode
        filesList = listPath.listFiles(new ListFilenameFilter(
            level,
            SavingOptionList.SINGLEFILE,
            format,
            true
        ));
        //> If there are hidden files with SingleFile mode,
        // than the source is definitely single
        if (filesList != null && filesList.length > 0) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public int hashCode() {
    int hash = 7;
    hash = 59 * hash + Objects.hashCode(this.offlineRunName);
    hash = 59 * hash + Objects.hashCode(this.offlineListLevel);
    hash = 59 * hash + Objects.hashCode(this.offlineSpectrumType);
    hash = 59 * hash + Objects.hashCode(this.offlineSpectrumBoard);
    hash = 59 * hash + this.offlineSpectrumChannel;
    hash = 59 * hash + (this.realTimePlayback ? 1 : 0);
    return hash;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final OfflineModel other = (OfflineModel) obj;
    if (this.offlineSpectrumChannel != other.offlineSpectrumChannel) {
      return false;
    }
    if (this.realTimePlayback != other.realTimePlayback) {
      return false;
    }
    if (!Objects.equals(this.offlineRunName, other.offlineRunName)) {
      return false;
    }
    if (!Objects.equals(this.offlineListLevel, other.offlineListLevel)) {
      return false;
    }
    if (!Objects.equals(this.offlineSpectrumType, other.offlineSpectrumType)) {
      return false;
    }
    if (!Objects.equals(this.offlineSpectrumBoard, other.offlineSpectrumBoard)) {
      return false;
    }
    return true;
  }

}
