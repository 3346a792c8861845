package it.caen.compass.controller.configuration;

import it.caen.compass.CompassApp;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.DataSource;
import it.caen.compass.model.DppType;
import it.caen.compass.model.Group;
import it.caen.compass.model.SpectrumType;
import it.caen.compass.model.Vga;
import it.caen.compass.model.parameters.ParameterCategory;
import it.caen.compass.model.parameters.ParameterDescriptor;
import it.caen.compass.model.parameters.ParameterLevel;
import it.caen.spectroscopy.BoardFamily;

import java.util.concurrent.Callable;

/**
 * This controller tells which parameters are editable according to a set of
 * rules
 */
public class ParameterEditableStatusController implements Callable<Boolean> {

  final CompassModel model;
  private final ParameterDescriptor p;
  private final Board board;
  private final Channel channel;
  private final Group group;
  private final Vga vga;

  /**
   * Constructor
   *
   * @param p parameter to check
   */
  public ParameterEditableStatusController(ParameterDescriptor p) {
    this(p, null, null, null, null);
  }

  /**
   * Constructor
   *
   * @param p parameter to check
   * @param board board containing the controlled parameter
   */
  public ParameterEditableStatusController(ParameterDescriptor p, Board board) {
    this(p, board, null, null, null);
  }

  /**
   * Constructor
   *
   * @param p parameter to check
   * @param board board containing the controlled parameter
   * @param channel channel containing the controlled parameter
   */
  public ParameterEditableStatusController(ParameterDescriptor p, Board board, Channel channel) {
    this(p, board, null, channel, null);
  }

  /**
   * Constructor
   *
   * @param p parameter to check
   * @param board board containing the controlled parameter
   * @param group group containing the controlled parameter
   */
  public ParameterEditableStatusController(ParameterDescriptor p, Board board, Group group) {
    this(p, board, group, null, null);
  }

  /**
   * Constructor
   *
   * @param p parameter to check
   * @param board board containing the controlled parameter
   * @param vga vga containing the controlled parameter
   */
  public ParameterEditableStatusController(ParameterDescriptor p, Board board, Vga vga) {
    this(p, board, null, null, vga);
  }

  /**
   * Constructor
   *
   * @param p parameter to check
   * @param board board containing the controlled parameter
   * @param group group containing the controlled parameter
   * @param channel channel containing the controlled parameter
   * @param vga vga containing the controlled parameter
   */
  public ParameterEditableStatusController(ParameterDescriptor p, Board board, Group group, Channel channel, Vga vga) {
    this.p = p;
    this.board = board;
    this.channel = channel;
    this.group = group;
    this.vga = vga;
    model = CompassApp.getInstance().getModel();
  }

  @Override
  public Boolean call() throws Exception {

    // read-only parameters are never editable
    if (p.isReadOnly()) {
      return false;
    }

    // no board, skip
    if (board == null) {
      return false;
    }

    // board is turned off, skip
    if (!board.isActive()) {
      return false;
    }

    // parameter not applicable on the board, skip
    if (!board.isSupported(p.getId())) {
      return false;
    }

    // Skip group, channel and vga not pertinent to the widget
    if (channel != null) {
      if (p.getLevel() != ParameterLevel.CHANNEL) {
        return false;
      }
    }
    if (group != null) {
      if (p.getLevel() == ParameterLevel.BOARD) {
        return false;
      }
    }
    if (vga != null) {
      if (p.getLevel() == ParameterLevel.BOARD) {
        return false;
      }
    }

    // Manage PSD parameters
    if (p.getId().compareTo("SW_PARAMETER_PSDBINCOUNT") == 0
            || p.getId().compareTo("SW_PARAMETER_CH_PSDCUTENABLE") == 0
            || p.getId().compareTo("SW_PARAMETER_CH_PSDLOWCUT") == 0
            || p.getId().compareTo("SW_PARAMETER_CH_PSDHIGHCUT") == 0
            || p.getId().compareTo("SW_PARAMETER_PSD2D_BINCOUNT") == 0) {
      // PSD parameters are enabled only if the DPP firmware is DPP-PSD or if
      // the offline spectra are imported from outside the project
      if (DppType.byAmcFirmware(board.getAmcFirmware()) != DppType.DPP_PSD
              && model.getProjectDataSource() != DataSource.IMPORTED_SPECTRUM) {
        return false;
      }
    }

    // Prevent editing pre-trigger fine tune value for even channels in
    // the 720 family
    if (board.getFamily() == BoardFamily.XX720
            && p.getId().compareTo("SRV_PARAM_CH_PRETRG") == 0
            && channel != null && channel.getIndex() % 2 == 0) {
      return false;
    }
    if (p.getId().compareTo("SRV_PARAM_CH_CH64_TRG_ENABLE") == 0
            || p.getId().compareTo("SRV_PARAM_CH_CH64_TRG_MASK_HIGH") == 0
            || p.getId().compareTo("SRV_PARAM_CH_CH64_TRG_MASK_LOW") == 0
            || p.getId().compareTo("SRV_PARAM_CH_CH32_TRG_MASK") == 0) {
      Object coincModeValue = board.getValue("SRV_PARAM_COINC_MODE_DIG2");
      if (coincModeValue == null) {
        return true;
      }
      if (((String) coincModeValue).compareTo("COINC_MODE_DISABLED") != 0) {
        return false;
      }
    }

    // checking application state
    return isEditState();
  }

  private boolean isEditState() {
    switch ((ApplicationState) model.getStateModel().getCurrentState()) {
      case ONLINE:
      case ACQUISITION_FREE:
        return true;
      case OFFLINE_BUFFERS:
        if (model.getOfflineModel().getOfflineRunName() == null) {
          return false;
        }
        return p.getCategory() == ParameterCategory.SPECTRA
                || p.getCategory() == ParameterCategory.REJECTIONS
                || p.getCategory() == ParameterCategory.ENERGY_CALIBRATION
                || p.getCategory() == ParameterCategory.PARTICLE_ID
                || p.getId().compareTo("SRV_PARAM_CH_TIME_OFFSET") == 0
                || p.getId().compareTo("SW_PARAMETER_CH_LABEL") == 0;
      case OFFLINE_LIST:
        // disable editing if no offline list
        if (model.getOfflineModel().getOfflineRunName() == null) {
          return false;
        }
        return p.getCategory() == ParameterCategory.SPECTRA
                || p.getCategory() == ParameterCategory.REJECTIONS
                || p.getCategory() == ParameterCategory.PARTICLE_ID
                || p.getCategory() == ParameterCategory.ENERGY_CALIBRATION;
      case OFFLINE_SPECTRA:
        // disable editing if no offline spectrum
        if (model.getOfflineModel().getOfflineRunName() == null) {
          return false;
        }
        return p.getCategory() == ParameterCategory.ENERGY_CALIBRATION
                || ((p.getId().compareTo("SRV_PARAM_CH_SPECTRUM_NBINS") == 0)
                && model.getOfflineModel().getOfflineSpectrumType().compareTo("E") == 0
                && channel != null && channel.getIndex() == model.getOfflineModel().getOfflineSpectrumChannel()
                && board.getId().compareTo(model.getOfflineModel().getOfflineSpectrumBoard()) == 0)
                || ((p.getId().compareTo("SW_PARAMETER_PSDBINCOUNT") == 0)
                && model.getOfflineModel().getOfflineSpectrumType().compareTo("PSD") == 0
                && board.getId().compareTo(model.getOfflineModel().getOfflineSpectrumBoard()) == 0)
                || ((p.getId().compareTo("SW_PARAMETER_DISTRIBUTION_BINCOUNT") == 0)
                && model.getOfflineModel().getOfflineSpectrumType().compareTo("T") == 0
                && board.getId().compareTo(model.getOfflineModel().getOfflineSpectrumBoard()) == 0)
                || ((p.getId().compareTo("SW_PARAMETER_DIFFERENCE_BINCOUNT") == 0)
                && model.getOfflineModel().getOfflineSpectrumType().compareTo("TOF") == 0
                && board.getId().compareTo(model.getOfflineModel().getOfflineSpectrumBoard()) == 0);
      case SPECTRUM_OPEN:
      case SPECTRASUM_OPEN:
        // In the currently imported spectrum dialog the following widgets are
        // editable:
        // * Energy spectra -> nBins & energy calibration parameter
        // * PSD spectra -> nBins
        // * Time distribution -> nBins
        // * Delta T -> nBins
        // * Others -> nothing
        return (model.getImportModel().getImportSpectrumType() == SpectrumType.ENERGY
                && (p.getCategory() == ParameterCategory.ENERGY_CALIBRATION
                || p.getId().compareTo("SW_PARAMETER_ENERGYIMPORTBINCOUNT") == 0))
                || (model.getImportModel().getImportSpectrumType() == SpectrumType.PSD
                && p.getId().compareTo("SW_PARAMETER_PSDBINCOUNT") == 0)
                || (model.getImportModel().getImportSpectrumType() == SpectrumType.TIME_DISTRIBUTION
                && p.getId().compareTo("SW_PARAMETER_DISTRIBUTION_BINCOUNT") == 0)
                || (model.getImportModel().getImportSpectrumType() == SpectrumType.DELTA_T
                && p.getId().compareTo("SW_PARAMETER_DIFFERENCE_BINCOUNT") == 0);
      case LIST_OPEN:
        return p.getCategory() == ParameterCategory.SPECTRA
                || p.getCategory() == ParameterCategory.REJECTIONS
                || p.getCategory() == ParameterCategory.PARTICLE_ID
                || p.getCategory() == ParameterCategory.ENERGY_CALIBRATION
                || p.getId().compareTo("SW_PARAMETER_CH_LABEL") == 0;
      default:
        return false;
    }
  }

}
