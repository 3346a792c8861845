package it.caen.compass.model;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Objects;

/**
 * @brief Model for the MVC architecture component.
 */
public class ImportModel extends AbstractModel {

  /**
   * Reference to the original model.
   */
  private final CompassModel model;

  /**
   * @brief Importing spectra type.
   * @details Storing the information about the importing spectra type.
   */
  private SpectrumType importSpectrumType;

  /**
   * Importing spectrum type changed event.
   */
  public static final String PROP_IMPORTSPECTRUMTYPE = "importSpectrumType";

  /**
   * @brief Importing spectra path.
   * @details Storing the information about the importing spectra path.
   */
  private Path importSpectrumPath;

  /**
   * Importing spectrum path changed event.
   */
  public static final String PROP_IMPORTSPECTRUMPATH = "importSpectrumPath";

  /**
   * @brief Sum spectra path.
   * @details Storing the information about the sum spectra path.
   */
  private Path importSpectraSumPath;

  /**
   * Importing sum spectra path changed event.
   */
  public static final String PROP_IMPORTSPECTRASUMPATH = "importSpectraSumPath";

  /**
   * @brief Spectra selected for sum.
   * @details Storing the information about what spectra are selected for sum.
   */
  private File[] importSpectraSumFiles;

  /**
   * Importing %DAQ spectra sum files changed event.
   */
  public static final String PROP_IMPORTSPECTRASUMFILES = "importSpectraSumFiles";

  /**
   * @brief Importing %DAQ sub-list path.
   * @details Storing the information about the importing %DAQ sub-list path.
   */
  private Path importListPath;

  /**
   * Importing %DAQ list path changed event.
   */
  public static final String PROP_IMPORTLISTPATH = "importListPath";

  /**
   * @brief Importing %DAQ list details.
   * @details Storing the detailed inforamtion about the importing %DAQ list.
   */
  private int listNboards;

  /**
   * @copybrief listNboards
   */
  private int[] listNchannels;

  /**
   * @copybrief listNboards
   */
  private boolean listHasWaves;

  /**
   * @copybrief listNboards
   */
  private boolean listHasPSD;

  /**
   * @copybrief listNboards
   */
  private boolean[] listHasPHA;

  /**
   * @copybrief listNboards
   */
  private int[] listTracesNBits;

  /**
   * @copybrief listNboards
   */
  private int[] listEnergyNBits;

  /**
   * \brief Creates the MVC model subcomponent.
   */
  public ImportModel(CompassModel model) {
    this.model = model;
  }

  /**
   * Retrieve the importing spectra path.
   */
  public Path getImportSpectrumPath() {
    return importSpectrumPath;
  }

  /**
   * Set the importing spectra path.
   *
   * @param importSpectrumPath The path to be set.
   */
  public void setImportSpectrumPath(Path importSpectrumPath) {
    Path old = getImportSpectrumPath();
    this.importSpectrumPath = importSpectrumPath;
    this.firePropertyChange(PROP_IMPORTSPECTRUMPATH, old, importSpectrumPath);
  }

  /**
   * Retrieve the importing spectra type.
   */
  public SpectrumType getImportSpectrumType() {
    return importSpectrumType;
  }

  /**
   * Set the importing spectra type.
   *
   * @param importSpectrumType The importing spectra type.
   */
  public void setImportSpectrumType(SpectrumType importSpectrumType) {
    SpectrumType old = getImportSpectrumType();
    this.importSpectrumType = importSpectrumType;
    this.firePropertyChange(PROP_IMPORTSPECTRUMTYPE, old, importSpectrumType);
  }

  /**
   * Retrieve the importing sum spectra path.
   */
  public Path getImportSpectraSumPath() {
    return importSpectraSumPath;
  }

  /**
   * Set the importing sum spectra path.
   *
   * @param importSpectraSumPath The path to set.
   */
  public void setImportSpectraSumPath(Path importSpectraSumPath) {
    Path old = getImportSpectraSumPath();
    this.importSpectraSumPath = importSpectraSumPath;
    this.firePropertyChange(PROP_IMPORTSPECTRASUMPATH, old, importSpectraSumPath);
  }

  /**
   * Retrieve the importing sum spectra files.
   */
  public File[] getImportSpectraSumFiles() {
    return importSpectraSumFiles;
  }

  /**
   * Set the importing sum spectra files.
   *
   * @param importSpectraSumFiles The files to set.
   */
  public void setImportSpectraSumFiles(File[] importSpectraSumFiles) {
    File[] old = getImportSpectraSumFiles();
    this.importSpectraSumFiles = importSpectraSumFiles;
    this.firePropertyChange(PROP_IMPORTSPECTRASUMFILES, old, importSpectraSumFiles);
  }

  /**
   * Retrieve the importing %DAQ list path.
   */
  public Path getImportListPath() {
    return importListPath;
  }

  /**
   * Set the importing list path.
   *
   * @param importListPath The value to set.
   */
  public void setImportListPath(Path importListPath) {
    Path old = getImportListPath();
    this.importListPath = importListPath;
    this.firePropertyChange(PROP_IMPORTLISTPATH, old, importListPath);
  }

  /**
   * Retrieve the number of boards of the importing %DAQ List.
   */
  public int getListNboards() {
    return listNboards;
  }

  /**
   * Set the boards number of the importing %DAQ List.
   *
   * @param listNboards The value to set.
   */
  public void setListNboards(int listNboards) {
    this.listNboards = listNboards;
  }

  /**
   * Retrieve the boards' number array of channels of the importing %DAQ List.
   */
  public int[] getListNchannels() {
    return listNchannels;
  }

  /**
   * Set the channels number of the boards of the
   * importing %DAQ List.
   *
   * @param listNchannels The array to set.
   */
  public void setListNchannels(int[] listNchannels) {
    this.listNchannels = listNchannels;
  }

  /**
   * Retrieve the information about the waveforms
   * presence in the importing %DAQ List.
   */
  public boolean getListHasWaves() {
    return listHasWaves;
  }

  /**
   * Set the information about the waveforms presence
   * in the importing %DAQ List.
   *
   * @param listHasWaves The boolean value to set.
   */
  public void setListHasWaves(boolean listHasWaves) {
    this.listHasWaves = listHasWaves;
  }

  /**
   * Retrieve the information about the PSD presence in the importing  list.
   */
  public boolean getListHasPSD() {
    return listHasPSD;
  }

  /**
   * Set the information about the PSD presence in the importing %DAQ List.
   *
   * @param listHasPSD The boolean value to set.
   */
  public void setListHasPSD(boolean listHasPSD) {
    this.listHasPSD = listHasPSD;
  }

  /**
   * Retrieve the information about the PHA presence in the importing list.
   */
  public boolean[] getListHasPHA() {
    return listHasPHA;
  }

  /**
   * Set the information about the PHA presence in the importing list.
   *
   * @param listHasPHA The boolean value to set.
   */
  public void setListHasPHA(boolean[] listHasPHA) {
    this.listHasPHA = listHasPHA;
  }

  /**
   * Retrieve the list tracesNbits.
   */
  public int[] getListTracesNBits() {
    return listTracesNBits;
  }

  /**
   * Set the list tracesNbits.
   *
   * @param listTracesNBits The value to set.
   */
  public void setListTracesNBits(int[] listTracesNBits) {
    this.listTracesNBits = listTracesNBits;
  }

  /**
   * Retrieve the list energyNbits.
   */
  public int[] getListEnergyNBits() {
    return listEnergyNBits;
  }

  /**
   * Set the list energyNbits.
   *
   * @param listEnergyNBits The importing list energyNbits.
   */
  public void setListEnergyNBits(int[] listEnergyNBits) {
    this.listEnergyNBits = listEnergyNBits;
  }

  @Override
  public int hashCode() {
    int hash = 7;
    hash = 71 * hash + Objects.hashCode(this.importSpectrumType);
    hash = 71 * hash + Objects.hashCode(this.importSpectrumPath);
    hash = 71 * hash + Objects.hashCode(this.importSpectraSumPath);
    hash = 71 * hash + Arrays.deepHashCode(this.importSpectraSumFiles);
    hash = 71 * hash + Objects.hashCode(this.importListPath);
    hash = 71 * hash + this.listNboards;
    hash = 71 * hash + Arrays.hashCode(this.listNchannels);
    hash = 71 * hash + (this.listHasWaves ? 1 : 0);
    hash = 71 * hash + (this.listHasPSD ? 1 : 0);
    hash = 71 * hash + Arrays.hashCode(this.listHasPHA);
    hash = 71 * hash + Arrays.hashCode(this.listTracesNBits);
    hash = 71 * hash + Arrays.hashCode(this.listEnergyNBits);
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
    final ImportModel other = (ImportModel) obj;
    if (this.listNboards != other.listNboards) {
      return false;
    }
    if (this.listHasWaves != other.listHasWaves) {
      return false;
    }
    if (this.listHasPSD != other.listHasPSD) {
      return false;
    }
    if (this.importSpectrumType != other.importSpectrumType) {
      return false;
    }
    if (!Objects.equals(this.importSpectrumPath, other.importSpectrumPath)) {
      return false;
    }
    if (!Objects.equals(this.importSpectraSumPath, other.importSpectraSumPath)) {
      return false;
    }
    if (!Arrays.deepEquals(this.importSpectraSumFiles, other.importSpectraSumFiles)) {
      return false;
    }
    if (!Objects.equals(this.importListPath, other.importListPath)) {
      return false;
    }
    if (!Arrays.equals(this.listNchannels, other.listNchannels)) {
      return false;
    }
    if (!Arrays.equals(this.listHasPHA, other.listHasPHA)) {
      return false;
    }
    if (!Arrays.equals(this.listTracesNBits, other.listTracesNBits)) {
      return false;
    }
    if (!Arrays.equals(this.listEnergyNBits, other.listEnergyNBits)) {
      return false;
    }
    return true;
  }

}
