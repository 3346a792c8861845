/*
 * Opens the DPP client and registers every board marked active and connected, then reads back the
 * parameters flagged for reading at connection and stores them in the board, group, channel and
 * VGA tree of the model's configuration. run drives the sequence: it clears the last committed
 * configuration, calls checkBoards, then readParameterValuesFromBoards, and finally requires that
 * at least one board still has its connected flag set. checkBoards changes the connected flags in
 * place, and readParameterValuesFromBoards then uses those flags to choose which boards to read.
 * undo closes the client connection that run opened.
 */
package it.caen.compass.controller;

import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.Group;
import it.caen.compass.model.I18n;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.Vga;
import it.caen.compass.model.parameters.Parameter;
import it.caen.compass.services.server.ServerParameter;
import it.caen.spectroscopy.BoardInformation;
import it.caen.spectroscopy.DppClient;
import it.caen.spectroscopy.DppParameter;
import it.caen.spectroscopy.DppParameterDescriptor;
import it.caen.spectroscopy.packets.DppException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConnectionTask extends Task {

  private static final Logger LOG = Logger.getLogger(ConnectionTask.class.getName());

  /**
   * Source of the model, which supplies the DppClient, the configuration, the server parameter
   * catalogue and the application event model.
   */
  private final CompassController controller;

  public ConnectionTask(String name, CompassController controller) {
    super(name);
    this.controller = controller;
    init();
  }

  public ConnectionTask(CompassController controller) {
    this("Connection task", controller);
  }

  private void init() {
    setDescription(I18n.getString("task.connection.description", "Connecting..."));
    setTimeout(-1L);
  }

  @Override
  public void run() {
    Configuration config = controller.getModel().getConfiguration();
    // Cleared before any board is contacted, so it stays null even when the connection attempt
    // below fails.
    config.setLastCommittedConfiguration(null);
    List<Board> boards = config.getBoardList();
    // An empty board list fails straight away, without opening the client.
    if (boards.isEmpty()) {
      throw new LocalizedException("This project has no board, please use scan button to detect available devices", "task.connect.noboards");
    } else {
      // LocalizedException is rethrown unchanged so its own message key reaches the user;
      // DppException and any other exception are wrapped under a generic key.
      try {
        boards = checkBoards(boards);
        readParameterValuesFromBoards(boards);
      } catch (DppException dpp) {
        throw new LocalizedException("A dpp error has occurred, see logs for more details", "error.dpp", dpp);
      } catch (LocalizedException lex) {
        throw lex;
      } catch (Exception unexpectedError) {
        throw new LocalizedException("An unexpected error has occurred", "error.unexpected", unexpectedError);
      }
      // Success needs just one board whose connected flag survived checkBoards; boards rejected
      // there have had the flag set to false.
      for (Board board : config.getBoardList()) {
        if (board.isConnected()) {
          return;
        }
      }
      throw new LocalizedException("No connected and active board has been detected", "task.connect.noactiveboard");
    }
  }

  /**
   * An already open client has its previously added boards removed, and a closed one is connected,
   * so each board is added afresh. Only boards that are both connected and active are added. A
   * failed id check or a DppException clears that board's connected flag and the loop moves on, so
   * one faulty board does not stop the others. The same list instance is returned, with its flags
   * updated in place.
   */
  private List<Board> checkBoards(List<Board> boards) throws Exception {
    DppClient client = controller.getModel().getDppClient();
    if (client.isConnected()) {
      client.disconnectAllBoards();
    } else {
      client.connect();
    }
    for (Board board : boards) {
      if (board.isConnected() && board.isActive()) {
        BoardController bc = new BoardController(board);
        try {
          // The connection type ordinal, link and CONET node are narrowed to short to match the
          // addBoard signature.
          BoardInformation info = client.addBoard(
                  (short) board.getConnectionType().ordinal(),
                  (short) board.getLink(),
                  board.getPid(),
                  (short) board.getConetNode(),
                  board.getVmeBaseAddress(),
                  board.getIPAddress()
          );
          // An id mismatch marks the board disconnected and skips it without posting an error
          // event.
          if (!bc.checkId(info)) {
            board.setConnected(false);
            continue;
          }
          // Board information is only copied into the model once the id check has passed.
          bc.updateBoardInformation(info);
        } catch (DppException ex) {
          board.setConnected(false);
          // Known error codes post a specific error event, and the Parameter case also passes the
          // logging folder. Any other code logs the full dump at SEVERE before posting a generic
          // event. None of these cases rethrow.
          switch (ex.getCode()) {
            case OpenDigitizer:
              LocalizedException lex = new LocalizedException("Error %d while connecting to board %s ('%s' error). See logs for details",
                      "task.connect.warning.opendigitizer", ex, ex.getCode().getCode(), board.getLabel(), ex.getCode().toString());
              controller.getModel().getApplicationEventModel().addErrorEvent(lex);
              break;
            case Parameter:
              lex = new LocalizedException("An error in the board description parameters has been found. Please contact the CAEN Support service and send the CoMPASS log files that you can find in the folder", "controller.addboard.error.parameter", ex);
              controller.getModel().getApplicationEventModel().addErrorEvent(lex, CompassModel.getLoggingFolder());
              break;
            case PLLlockloss:
              lex = new LocalizedException("The board has lost the PLL lock condition. Please check the Troubleshooting section of the CoMPASS Quick Start Guide for more details", "controller.addboard.error.plllockloss", ex);
              controller.getModel().getApplicationEventModel().addErrorEvent(lex);
              break;
            case OverTemperature:
              lex = new LocalizedException("The board is in over temperature condition. Check the board ventilation, power it off and on and restart CoMPASS. Please check the Troubleshooting section of the CoMPASS Quick Start Guide for more details", "controller.addboard.error.overtemperature", ex);
              controller.getModel().getApplicationEventModel().addErrorEvent(lex);
              break;
            case ADCShutdown:
              lex = new LocalizedException("The board ADCs have been shut down. Power off and on the digitizer and restart CoMPASS. Please check the Troubleshooting section of the CoMPASS Quick Start Guide for more details", "controller.addboard.error.adcshutdown", ex);
              controller.getModel().getApplicationEventModel().addErrorEvent(lex);
              break;
            default:
              LOG.log(Level.SEVERE, ex.dump(), ex);
              lex = new LocalizedException("A dpp error has occurred, see logs for more details", "error.dpp", ex);
              controller.getModel().getApplicationEventModel().addErrorEvent(lex);
              break;
          }
        }
      }
    }
    return boards;
  }

  /**
   * Read the value of parameters that are flagged as read on connection and fix
   * the tree to set to null all those parameters with NOT-USABLE values
   *
   * @param boards , the list of all boards detected during connection.
   */
  private void readParameterValuesFromBoards(List<Board> boards) throws Exception {
    // Handles each active, connected board. Each parameter flagged read-at-connection is resolved
    // through the server model to the code and id used in the DppParameterDescriptor. A value is
    // kept at the highest level where all children agree, and lower levels are set to null. A
    // child keeps its own value only where it differs from its parent.
    DppClient client = controller.getModel().getDppClient();
    for (Board device : boards) {
      if (device.isActive() && device.isConnected()) {
        for (Parameter p : device.getParameters()) {
          if (!p.isReadAtConnection()) {
            continue;
          }
          ServerParameter sp = controller.getModel().getServerModel().getServerParameterById(p.getId());
          // Levels other than BOARD, GROUP, CHANNEL and VGA fall through without reading anything.
          switch (p.getLevel()) {
            case BOARD:
              DppParameter parameter = client.getParameter(device.getId(), new DppParameterDescriptor(sp.getCode(), sp.getId()));
              // A board-level parameter is read once and stored on the board. Every group and
              // channel value is then nulled so that no stale override remains below it.
              device.setValue(p.getId(), retrieveParameterValue(parameter, p));
              for (Group group : device.getGroupList()) {
                group.setValue(p.getId(), null);
              }
              for (Channel channel : device.getChannelList()) {
                channel.setValue(p.getId(), null);
              }
              break;
            case GROUP:
              //read the value of each group
              List<Object> grValues = new ArrayList<>();
              for (Group group : device.getGroupList()) {
                parameter = client.getParameter(device.getId(), group.getIndex(), new DppParameterDescriptor(sp.getCode(), sp.getId()));
                Object v = retrieveParameterValue(parameter, p);
                grValues.add(v);
              }
              // i reaches the list size only if every adjacent pair is equal. For example, [5,5,5]
              // ends with i=3, which equals the size, while [5,5,7] breaks at i=2.
              int i;
              for (i = 0; i < grValues.size(); i++) {
                if (i != 0) {
                  if (!grValues.get(i).equals(grValues.get(i - 1))) {
                    break;
                  }
                }
              }
              // When all groups agree, the common value moves up to the board and each group is
              // cleared.
              if (i == grValues.size()) {
                device.setValue(p.getId(), grValues.get(0));
                for (Group group : device.getGroupList()) {
                  group.setValue(p.getId(), null);
                }
              } else {
                // When the groups disagree, the board keeps the value it already had. Groups equal
                // to it are nulled and the rest keep their own value; for example, with a board
                // value of 5, groups [5,7,5] become null, 7 and null.
                for (int jgr = 0; jgr < grValues.size(); jgr++) {
                  if (grValues.get(jgr).equals(device.getValue(p.getId()))) {
                    device.getGroupList().get(jgr).setValue(p.getId(), null);
                  } else {
                    device.getGroup(jgr).setValue(p.getId(), grValues.get(jgr));
                  }
                }
              }
              // A group-level parameter has no channel overrides, so channels are cleared whatever
              // the group outcome.
              for (Channel channel : device.getChannelList()) {
                channel.setValue(p.getId(), null);
              }
              break;
            case CHANNEL:
              // With groups, the reduction runs in two stages: first the channels of each group
              // are folded into the group value, then the group values are folded into the board
              // value.
              if (device.getGroupCount() > 0) {
                for (Group group : device.getGroupList()) {
                  List<Object> chValues = new ArrayList<>();
                  for (Channel channel : group.getChannelList()) {
                    parameter = client.getParameter(device.getId(), channel.getIndex(), new DppParameterDescriptor(sp.getCode(), sp.getId()));
                    Object v = retrieveParameterValue(parameter, p);
                    chValues.add(v);
                  }
                  for (i = 0; i < chValues.size(); i++) {
                    if (i != 0) {
                      if (!chValues.get(i).equals(chValues.get(i - 1))) {
                        break;
                      }
                    }
                  }
                  if (i == chValues.size()) { // there is agreement between all channels of the group
                    group.setValue(p.getId(), chValues.get(0));
                    for (Channel channel : group.getChannelList()) {
                      channel.setValue(p.getId(), null);
                    }
                  } else {
                    //update values for all the channels in the group
                    for (int jch = 0; jch < chValues.size(); jch++) {
                      // The comparison is against the group's existing value, so only channels
                      // that differ from it keep an override.
                      if (chValues.get(jch).equals(group.getValue(p.getId()))) {
                        group.getChannelList().get(jch).setValue(p.getId(), null);
                      } else {
                        group.getChannelList().get(jch).setValue(p.getId(), chValues.get(jch));
                      }
                    }
                  }
                }
                //now, given the group values, check if we need to set the board value
                grValues = new ArrayList<>();
                for (Group group : device.getGroupList()) {
                  grValues.add(group.getValue(p.getId()));
                }
                // Objects.equals is used because group values can now be null: a group whose
                // channels disagreed keeps its prior value, which may be null. For example, groups
                // [3,3] move 3 up to the board and clear both groups.
                for (i = 0; i < grValues.size(); i++) {
                  if (i != 0) {
                    if (!Objects.equals(grValues.get(i), grValues.get(i - 1))) {
                      break;
                    }
                  }
                }
                if (i == grValues.size()) {
                  device.setValue(p.getId(), grValues.get(0));
                  for (Group group : device.getGroupList()) {
                    group.setValue(p.getId(), null);
                  }
                } else {
                  for (int jgr = 0; jgr < grValues.size(); jgr++) {
                    // Groups equal to the board's existing value, including when both are null,
                    // are cleared; the others keep their own value.
                    if (Objects.equals(grValues.get(jgr), device.getValue(p.getId()))) {
                      device.getGroup(jgr).setValue(p.getId(), null);
                    } else {
                      device.getGroup(jgr).setValue(p.getId(), grValues.get(jgr));
                    }
                  }
                }
              } else {
                // Without groups, the board's channels are read by channel index and folded
                // straight into the board value, using the same agreement rule.
                List<Object> chValues = new ArrayList<>();
                for (Channel channel : device.getChannelList()) {
                  parameter = client.getParameter(device.getId(), channel.getIndex(), new DppParameterDescriptor(sp.getCode(), sp.getId()));
                  Object v = retrieveParameterValue(parameter, p);
                  chValues.add(v);
                }
                for (i = 0; i < chValues.size(); i++) {
                  if (i != 0) {
                    if (!chValues.get(i).equals(chValues.get(i - 1))) {
                      break;
                    }
                  }
                }
                if (i == chValues.size()) {
                  device.setValue(p.getId(), chValues.get(0));
                  for (Channel channel : device.getChannelList()) {
                    channel.setValue(p.getId(), null);
                  }
                } else {
                  for (int jch = 0; jch < chValues.size(); jch++) {
                    // Channels equal to the board's existing value are cleared, and the rest keep
                    // the value read from hardware.
                    if (chValues.get(jch).equals(device.getValue(p.getId()))) {
                      device.getChannel(jch).setValue(p.getId(), null);
                    } else {
                      device.getChannel(jch).setValue(p.getId(), chValues.get(jch));
                    }
                  }
                }
              }
              break;
            case VGA:
              //read the value of each vga
              List<Object> vgaValues = new ArrayList<>();
              // VGA parameters are read per VGA index and folded into the board value exactly as
              // in the GROUP case.
              for (Vga vga : device.getVgaList()) {
                parameter = client.getParameter(device.getId(), vga.getIndex(), new DppParameterDescriptor(sp.getCode(), sp.getId()));
                Object v = retrieveParameterValue(parameter, p);
                vgaValues.add(v);
              }
              for (i = 0; i < vgaValues.size(); i++) {
                if (i != 0) {
                  if (!vgaValues.get(i).equals(vgaValues.get(i - 1))) {
                    break;
                  }
                }
              }
              if (i == vgaValues.size()) {
                device.setValue(p.getId(), vgaValues.get(0));
                for (Vga vga : device.getVgaList()) {
                  vga.setValue(p.getId(), null);
                }
              } else {
                for (int jvga = 0; jvga < vgaValues.size(); jvga++) {
                  if (vgaValues.get(jvga).equals(device.getValue(p.getId()))) {
                    device.getVgaList().get(jvga).setValue(p.getId(), null);
                  } else {
                    device.getVga(jvga).setValue(p.getId(), vgaValues.get(jvga));
                  }
                }
              }
              break;
          }
        }
      }
    }
  }

  /**
   * Closes the whole client connection if it is open. DppException is logged with its dump and any
   * other failure with a fixed message, so neither escapes from undo.
   */
  public void undo() {
    DppClient client = controller.getModel().getDppClient();
    try {
      if (client.isConnected()) {
        client.disconnect();
      }
    } catch (DppException ex) {
      LOG.log(Level.SEVERE, ex.dump(), ex);
    } catch (Exception ex) {
      LOG.log(Level.SEVERE, "Disconnect all board failed", ex);
    }
  }

  /**
   * Converts a raw DPP reading to the model's type. BOOLEAN maps any nonzero value to true. TEXT
   * uses the long value as an index into the parameter's value list, so a reading of 2 yields
   * values[2]. Any other type keeps the raw double from getValue.
   */
  private Object retrieveParameterValue(DppParameter parameter, Parameter p) {
    Object o;
    switch (p.getType()) {
      case BOOLEAN:
        o = (parameter.getValue() != 0.0);
        break;
      case TEXT:
        o = p.getValues()[(int) parameter.getValueLong()];
        break;
      default:
        o = parameter.getValue();
        break;
    }
    return o;
  }

}
