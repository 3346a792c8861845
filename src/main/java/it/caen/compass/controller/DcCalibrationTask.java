/*
 * Runs DC offset calibration on each configured board through the DPP client and stores the
 * returned coefficient pairs on the model. run first checks the client connection, then walks the
 * board list. For each eligible board it requests per-channel coefficients when the channel-level
 * baseline DC offset parameter is supported, otherwise per-group ones, and writes P0 and P1 into
 * each channel or group. A null row marks a failed entry: defaults are stored and the user may be
 * prompted. The ignoreAll flag spans all boards, and any exception stops the remaining boards.
 */
package it.caen.compass.controller;

import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.Group;
import it.caen.compass.model.I18n;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.view.OptionPane;
import it.caen.spectroscopy.DppClient;

import java.util.Collections;
import java.util.List;

public class DcCalibrationTask extends Task {

  private final CompassController controller;

  public DcCalibrationTask(CompassController controller) {
    super("DC offset calibration task");
    this.controller = controller;
  }

  @Override
  public void run() {
    LOG.info("DC offset calibration task started");
    DppClient client = controller.getModel().getDppClient();
    // The connection check runs before any board is touched, so a disconnected client fails the
    // whole task rather than failing board by board.
    if (!client.isConnected()) {
      throw new LocalizedException("DC offset calibration cannot be performed when disconnected", "task.dccalibration.error.disconnected");
    }
    final List<Board> boards = Collections.unmodifiableList(controller.getModel().getConfiguration().getBoardList());
    // Shared across every board, so once set, later failed channels or groups on any board get
    // defaults silently, without a dialog.
    boolean ignoreAll = false;
    for (final Board board : boards) {
      try {
        // Disconnected, inactive and 27XX-family boards are skipped without calibration or
        // logging.
        if (!board.isConnected() || !board.isActive() || board.getFamily().is27XX()) {
          continue;
        }

        // The channel-level parameter is tested first, so a board that supports both levels is
        // calibrated per channel only.
        if (board.isSupported("SRV_PARAM_CH_BLINE_DCOFFSET")) {
          double[][] calibrationData = client.calibrateDcOffset(board.getId(), false);
          // Each row of calibrationData holds one channel's pair, P0 at index 0 and P1 at index 1;
          // a length mismatch aborts the whole task, not just this board.
          if (calibrationData.length != board.getChannelCount()) {
            throw new LocalizedException("Calibration data error: invalid channel count", "task.calibration.dcoffset.error.channelcount");
          }
          boolean value;
          for (int i = 0; i < board.getChannelCount(); i++) {
            Channel channel = board.getChannel(i);
            if (calibrationData[i] == null) {
              LOG.warning(String.format("Calibration failed on channel #%s of board %s", getChannelLabel(channel), board.getName()));
              // set default values
              channel.setValue("SRV_PARAM_CH_DC_OFFSET_CALIBRATION_P0", 1.0);
              channel.setValue("SRV_PARAM_CH_DC_OFFSET_CALIBRATION_P1", 0.0);
              // A false result from the dialog sets ignoreAll, so no further prompts appear for
              // the rest of the run.
              if (!ignoreAll) {
                String string = String.format(I18n.getString("task.calibration.dcoffset.error.channel.choooseoption"), getChannelLabel(channel), board.getName());
                String[] options = getOptions();
                value = OptionPane.textOption(string, options, 0);
                if (!value) {
                  ignoreAll = true;
                }
              }
            } else {
              channel.setValue("SRV_PARAM_CH_DC_OFFSET_CALIBRATION_P0", calibrationData[i][0]);
              channel.setValue("SRV_PARAM_CH_DC_OFFSET_CALIBRATION_P1", calibrationData[i][1]);
            }
            // Reads the values back after storing them, so failed channels log the defaults 1.0
            // and 0.0; the casts let %g format them.
            LOG.info(String.format("\tchannel #%d p0=%g p1=%g", channel.getIndex(),
                    (Double) channel.getValue("SRV_PARAM_CH_DC_OFFSET_CALIBRATION_P0"),
                    (Double) channel.getValue("SRV_PARAM_CH_DC_OFFSET_CALIBRATION_P1")));
          }
        } else if (board.isSupported("SRV_PARAM_GR_BLINE_DCOFFSET")) {
          // Passing true requests per-group coefficients, so the rows map to groups and are
          // checked against the group count instead.
          double[][] calibrationData = client.calibrateDcOffset(board.getId(), true);
          if (calibrationData.length != board.getGroupCount()) {
            throw new LocalizedException("Calibration data error: invalid group count", "task.calibration.dcoffset.error.groupcount");
          }
          boolean value;
          for (int i = 0; i < board.getGroupCount(); i++) {
            Group group = board.getGroup(i);
            if (calibrationData[i] == null) {
              LOG.warning(String.format("Calibration failed on group #%d of board %s", group.getIndex(), board.getName()));
              // set default values
              group.setValue("SRV_PARAM_GR_DC_OFFSET_CALIBRATION_P0", 1.0);
              group.setValue("SRV_PARAM_GR_DC_OFFSET_CALIBRATION_P1", 0.0);
              if (!ignoreAll) {
                String string = String.format(I18n.getString("task.calibration.dcoffset.error.group.choooseoption"), group.getIndex(), board.getName());
                String[] options = getOptions();
                value = OptionPane.textOption(string, options, 0);
                if (!value) {
                  ignoreAll = true;
                }
              }
            } else {
              group.setValue("SRV_PARAM_GR_DC_OFFSET_CALIBRATION_P0", calibrationData[i][0]);
              group.setValue("SRV_PARAM_GR_DC_OFFSET_CALIBRATION_P1", calibrationData[i][1]);
            }
            LOG.info(String.format("\tgroup #%d p0=%g p1=%g", group.getIndex(),
                    (Double) group.getValue("SRV_PARAM_GR_DC_OFFSET_CALIBRATION_P0"),
                    (Double) group.getValue("SRV_PARAM_GR_DC_OFFSET_CALIBRATION_P1")));
          }
        } else {
          LOG.info(String.format("Skipping DC offset calibration on board %s. DC offset parameter not supported", board.getName()));
        }
      } catch (LocalizedException ex) {
        // Already-localized errors pass through unchanged, while any other exception is wrapped
        // with the calibration error key; either way the remaining boards are not processed.
        throw ex;
      } catch (Exception ex) {
        throw new LocalizedException("DC offset calibration error", "task.calibration.dcoffset.error", ex);
      }
    }
  }

  private String[] getOptions() {
    String[] arr = new String[]{
      I18n.getString("task.calibration.error.ignore"),
      I18n.getString("task.calibration.error.ignoreall")};
    return arr;
  }

  private String getChannelLabel(Channel channel) {
    String label = channel.getStringValue("SW_PARAMETER_CH_LABEL");
    // Falls back to the numeric index when no label is set, so an unlabeled channel with index 3
    // yields "3".
    return (label == null || label.isEmpty()) ? String.format("%d", channel.getIndex()) : label;
  }

}
