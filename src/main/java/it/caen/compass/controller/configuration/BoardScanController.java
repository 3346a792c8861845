/*
 * Discovers digitizer boards reachable through the native VME library and reconciles them with the
 * boards already held in the configuration. call() connects or resets the shared DppClient, probes
 * USB links and then optical links (an optical link is walked only after one of three bridge
 * probes answers), and for every candidate asks the client to check and add it, turning
 * DppException codes into localized warning events. Each probe opens a native handle with
 * CAENVME_Init2 and reads register 2 to choose between a full VME address sweep and a single board
 * at base 0. It closes the handle before returning. scanForBoard reuses the same probes to
 * relocate one known board by serial number and model.
 */
package it.caen.compass.controller.configuration;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

import it.caen.compass.controller.BoardController;
import it.caen.compass.controller.CompassController;
import it.caen.compass.model.Board;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.ConnectionType;
import it.caen.compass.model.LocalizedException;
import it.caen.spectroscopy.BoardInformation;
import it.caen.spectroscopy.DppClient;
import it.caen.spectroscopy.natives.NativeVME;
import it.caen.spectroscopy.packets.DppException;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Apart from the controller and logLevel, no state is kept between calls; every scan builds fresh
 * lists and opens and closes its own native handles.
 */
public class BoardScanController implements Callable<List<Board>> {

    /**
     * Links 0 to 7 are probed for both USB and optical, so a board on link 8 or higher is never
     * found.
     */
    public static final int MAX_LINK_COUNT = 8;
    /**
     * Chain nodes 0 to 7 of an optical link or A4818 PID are tried, but the walk stops earlier at
     * the first node that yields no board.
     */
    private static final int MAX_CHAINNODE_COUNT = 8;
    /**
     * Added to every candidate base address in the bridge sweep; with CONTROLREGISTER_OFFSET it
     * gives the two registers whose read results decide whether a slot holds a module.
     */
    public static final int VMESTATUS_ADDRESS = 0xef04;
    public static final int CONTROLREGISTER_OFFSET = 0x00008100;
    /**
     * checkDigitizer only tests that this register and the two CONFIGROM registers below can be
     * read at a base address; the values read are not used here.
     */
    public static final int AMCFIRMWAREREVISION_REGISTER = 0x0000108C;
    public static final int CONFIGROMBOARDVERSION_REGISTER = 0x0000f030;
    public static final int CONFIGROMBOARDFORMFACTOR_REGISTER = 0x0000f034;
    /**
     * CHUNK_COUNT * CHUNK_SIZE = 1024 * 64 = 65536 slots, one per value of the upper 16 address
     * bits, so the sweep covers base addresses 0x00000000 to 0xFFFF0000 in steps of 0x10000.
     */
    public static final int CHUNK_COUNT = 1024;
    public static final int CHUNK_SIZE = 64;
    private static final Logger LOG = Logger.getLogger(BoardScanController.class.getName());
    
    /**
     * Level used for probe failures and per-chunk progress; FINE by default, so those messages
     * stay hidden unless debug.detect raises it to INFO.
     */
    private Level logLevel = Level.FINE;

    private final CompassController controller;

    public BoardScanController(CompassController controller) {
        this.controller = controller;
        // Boolean.getBoolean reads the system property and is true only when its value equals
        // "true" ignoring case, e.g. -Ddebug.detect=true.
        if (Boolean.getBoolean("debug.detect")) {
            logLevel = Level.INFO;
        }
    }

    public CompassController getController() {
        return controller;
    }

    @Override
    public List<Board> call() throws Exception {
        // The client is shared through the model; if it is already connected, all its boards are
        // dropped first so the addBoard calls below start from an empty set, otherwise it is
        // connected now.
        DppClient client = controller.getModel().getDppClient();
        if (client.isConnected()) {
            client.disconnectAllBoards();
        } else {
            client.connect();
        }

        // scannedBoards collects raw candidates that carry only connection parameters;
        // checkedBoards receives only those that pass both checkBoard and addBoard.
        List<Board> scannedBoards = new ArrayList<>(5);
        List<Board> checkedBoards = new ArrayList<>();

        // USB links are scanned before optical ones, so USB boards come first in the result; A4818
        // chains are not scanned on this path.
        scanUsb(scannedBoards);
        scanOptical(scannedBoards);
        
        // An empty scan only raises a warning; execution continues, and configured boards can
        // still be returned below, marked as missing.
        if (scannedBoards.isEmpty()) {
            LocalizedException lex = new LocalizedException("No device has been found", "task.detectdevices.error.nodevice");
            getController().getModel().getApplicationEventModel().addWarningEvent(lex);
        }
        
        for (Board device : scannedBoards) {
            try {
                BoardController bc = new BoardController(device); // To print connection parameters
                LOG.log(Level.INFO, "Reading board information from {0}", bc.connectionParametersToString());

                // checkBoard runs before addBoard, and a DppException from either skips the rest
                // of this iteration, so that board is neither labelled nor put in checkedBoards.
                // The ConnectionType ordinal is what is sent, so reordering the enum constants
                // changes the value the client receives.
                client.checkBoard((short) device.getConnectionType().ordinal(),
                                  (short) device.getLink(),
                                  device.getPid(),
                                  (short) device.getConetNode(),
                                  device.getVmeBaseAddress(),
                                  device.getIPAddress());

                // Connect to the board
                device.setConnected(true);
                
                BoardInformation info = client.addBoard((short) device.getConnectionType().ordinal(),
                                                        (short) device.getLink(),
                                                        device.getPid(),
                                                        (short) device.getConetNode(),
                                                        device.getVmeBaseAddress(),
                                                        device.getIPAddress());
                
                // The label fallback below reads the model name and serial number after this call
                // has loaded the BoardInformation into the board.
                bc.loadBoardInformation(info, client);                
                device.setDefaultTraceCodes();
                
                // A board without a label gets modelName_serialNumber, e.g. model X with serial
                // 1234 becomes "X_1234".
                if (device.getLabel().isEmpty()) {
                    device.setLabel(device.getModelName() + "_" + device.getSerialNumber());
                }
                checkedBoards.add(device);
            } catch (DppException ex) {
                // Builds the location text used in every warning below, e.g. "USB link 0, address
                // 0x850000" when a VME base address is set, or "OPTICAL link 1, node 2" for an
                // optical board at base 0; other connection types keep only type and link.
                String connParam = String.format("%s link %d", device.getConnectionType().name(), device.getLink());
                switch (device.getConnectionType()) {
                    case USB:
                        if (device.getVmeBaseAddress() != 0) {
                            connParam = String.format("%s, address 0x%X", connParam, device.getVmeBaseAddress());
                        }
                        break;
                    case OPTICAL:
                        connParam = String.format("%s, node %d", connParam, device.getConetNode());
                        if (device.getVmeBaseAddress() != 0) {
                            connParam = String.format("%s, address 0x%X", connParam, device.getVmeBaseAddress());
                        }
                        break;
                    default:
                        break;
                }
                LocalizedException lex;
                // Each recognised code maps to its own message key; the unsupported-model and
                // unsupported-firmware cases read the serial number with getInt before the model
                // name with getByteArray, and name the board as model_serial in the message.
                switch (ex.getCode()) {
                    case Board:
                        int sn = ex.getPayload().getInt();
                        String model = new String(ex.getPayload().getByteArray());
                        lex = new LocalizedException("Cannot add board %s_%d [%s]: board model not supported. Please check software user manual for a list of accepted models",
                                "controller.scan.warning.notsupported", ex,
                                model, sn, connParam);
                        getController().getModel().getApplicationEventModel().addWarningEvent(lex);
                        break;
                    // The four firmware cases differ only in the firmware name placed in the
                    // message.
                    case DPPCode_Standard:
                        sn = ex.getPayload().getInt();
                        model = new String(ex.getPayload().getByteArray());
                        lex = new LocalizedException("Cannot add board %s_%d [%s]: '%s' firmware not supported. Please check software user manual for a list of accepted firmware",
                                "controller.scan.warning.dpp.notsupported", ex,
                                model, sn, connParam, "Waveform Recording");
                        getController().getModel().getApplicationEventModel().addWarningEvent(lex);
                        break;
                    case DPPCode_ZLE:
                        sn = ex.getPayload().getInt();
                        model = new String(ex.getPayload().getByteArray());
                        lex = new LocalizedException("Cannot add board %s_%d [%s]: '%s' firmware not supported. Please check software user manual for a list of accepted firmware",
                                "controller.scan.warning.dpp.notsupported", ex,
                                model, sn, connParam, "DPP-ZLE");
                        getController().getModel().getApplicationEventModel().addWarningEvent(lex);
                        break;
                    case DPPCode_DAW:
                        sn = ex.getPayload().getInt();
                        model = new String(ex.getPayload().getByteArray());
                        lex = new LocalizedException("Cannot add board %s_%d [%s]: '%s' firmware not supported. Please check software user manual for a list of accepted firmware",
                                "controller.scan.warning.dpp.notsupported", ex,
                                model, sn, connParam, "DPP-DAW");
                        getController().getModel().getApplicationEventModel().addWarningEvent(lex);
                        break;
                    case DPPCode_CI:
                         sn = ex.getPayload().getInt();
                         model = new String(ex.getPayload().getByteArray());
                         lex = new LocalizedException("Cannot add board %s_%d [%s]: '%s' firmware not supported. Please check software user manual for a list of accepted firmware",
                                 "controller.scan.warning.dpp.notsupported", ex,
                                 model, sn, connParam, "DPP-CI");
                         getController().getModel().getApplicationEventModel().addWarningEvent(lex);
                         break;                            
                    // Only this case passes the logging folder along with the warning event.
                    case Parameter:
                        lex = new LocalizedException("Cannot add board [%s]: an error in the board description parameters has been found. Please contact the CAEN Support service and send the CoMPASS log files that you can find in the folder", "controller.scan.warning.parameter", ex, connParam);
                        getController().getModel().getApplicationEventModel().addWarningEvent(lex, CompassModel.getLoggingFolder());
                        break;
                    case PLLlockloss:
                        lex = new LocalizedException("Cannot add board [%s]: the board has lost the PLL lock condition. Please check the Troubleshooting section of the CoMPASS Quick Start Guide for more details", "controller.scan.warning.plllockloss", ex, connParam);
                        getController().getModel().getApplicationEventModel().addWarningEvent(lex);
                        break;
                    case OverTemperature:
                        lex = new LocalizedException("Cannot add board [%s]: the board is in over temperature condition. Check the board ventilation, power it off and on and restart CoMPASS. Please check the Troubleshooting section of the CoMPASS Quick Start Guide for more details", "controller.scan.warning.overtemperature", ex, connParam);
                        getController().getModel().getApplicationEventModel().addWarningEvent(lex);
                        break;
                    case ADCShutdown:
                        lex = new LocalizedException("Cannot add board [%s]: the board ADCs have been shut down. Power off and on the digitizer and restart CoMPASS. Please check the Troubleshooting section of the CoMPASS Quick Start Guide for more details", "controller.scan.warning.adcshutdown", ex, connParam);
                        getController().getModel().getApplicationEventModel().addWarningEvent(lex);
                        break;
                    // Any other code yields a generic warning that includes the code's enum name.
                    default:
                        lex = new LocalizedException("Cannot add board [%s]: '%s' error","controller.scan.warning.dpp", ex, connParam, ex.getCode().name());
                        getController().getModel().getApplicationEventModel().addWarningEvent(lex);
                }
            }
        }
        
        // If no boards are configured, the scan result is returned as it is and the
        // configuration's board list is left unset.
        List<Board> currentBoards = getController().getModel().getConfiguration().getBoardList();
        if ((currentBoards == null) || (currentBoards.isEmpty())) {
            return checkedBoards;
        }
        // Matching is by id with Objects.equals, and the first checked board with that id wins.
        // Example: configured [A, B] and checked [A', C], with A' sharing A's id, give [C, A]
        // after A is handled, then B is appended as missing, giving [C, A, B].
        for (Board currentBoard : currentBoards) {
            Board device = null;
            for (Board checkedBoard : checkedBoards) {
                if (Objects.equals(currentBoard.getId(), checkedBoard.getId())) {
                    device = checkedBoard;
                    break;
                }
            }
            // A configured board that was not found stays in the list but is marked disconnected
            // and inactive.
            if (device == null) {
                LOG.log(Level.WARNING, "Board {0} is missing.", currentBoard.getId());
                currentBoard.setConnected(false);
                currentBoard.setActive(false);
                checkedBoards.add(currentBoard);
            } else {
                // The configured Board object takes the newly found connection parameters and
                // replaces the scanned copy, so the configured instance, with everything else it
                // holds, is the one kept in the list.
                BoardController bc = new BoardController(currentBoard);
                bc.updateConnectionParameters(device.getConnectionType(),
                                              device.getLink(),
                                              device.getPid(),
                                              device.getConetNode(),
                                              device.getVmeBaseAddress(),
                                              device.getIPAddress());
                checkedBoards.remove(device);
                checkedBoards.add(currentBoard);
            }
        }

        // Scanned boards with no configured match remain in checkedBoards and so become part of
        // the configuration.
        getController().getModel().getConfiguration().setBoardList(checkedBoards);
        return checkedBoards;
    }
    
    /**
     * Seeks a device by serial number and model name and updates its connection
     * parameters when found. All boards are disconnected afterwards.
     *
     * @param device the board to look for
     * @return true if the device is found
     */
    public boolean scanForBoard(Board device) {
        // Same client reset as in call(); every path below tries disconnectAllBoards before
        // returning, so no board stays added after a search.
        DppClient client = controller.getModel().getDppClient();
        try {
            if (client.isConnected()) {
                client.disconnectAllBoards();
            } else {
                client.connect();
            }
            List<Board> scannedBoards = new ArrayList<>(5);

            // USB candidates are tried first and must match on AMC firmware major revision as well
            // as serial number and model name.
            scanUsb(scannedBoards);

            for (Board b : scannedBoards) {
                try {
                    BoardController bc = new BoardController(b);

                    client.checkBoard((short) b.getConnectionType().ordinal(),
                                      (short) b.getLink(),
                                      b.getPid(),
                                      (short) b.getConetNode(),
                                      b.getVmeBaseAddress(),
                                      b.getIPAddress());
                    // Connect to the board                    
                    BoardInformation info = client.addBoard(
                                                        (short) b.getConnectionType().ordinal(),
                                                        (short) b.getLink(),
                                                        b.getPid(),
                                                        (short) b.getConetNode(),
                                                        b.getVmeBaseAddress(),
                                                        b.getIPAddress());

                    bc.loadBoardInformation(info, client);
                    // On a match, only connection type, link, chain node and VME base address are
                    // copied into the requested board.
                    if (b.getSerialNumber().equals(device.getSerialNumber()) &&
                        b.getModelName().equals(device.getModelName()) &&
                        b.getAmcFirmware().getMajor() == device.getAmcFirmware().getMajor()) {

                        device.setConnectionType(b.getConnectionType());
                        device.setLink(b.getLink());
                        device.setConetNode(b.getConetNode());
                        device.setVmeBaseAddress(b.getVmeBaseAddress());
                        client.disconnectAllBoards();
                        return true;
                    }
                } catch (Exception ex) {
                    // Ignored: try the next board
                }
            }

            // scanOptical appends to the same list, so this second loop also revisits the USB
            // candidates, now matched on serial number and model name alone.
            scanOptical(scannedBoards);
            
            for (Board b : scannedBoards) {
                try {
                    BoardController bc = new BoardController(b);

                    client.checkBoard((short) b.getConnectionType().ordinal(),
                                      (short) b.getLink(),
                                      b.getPid(),
                                      (short) b.getConetNode(),
                                      b.getVmeBaseAddress(),
                                      b.getIPAddress());

                    // Connect to the board                    
                    BoardInformation info = client.addBoard((short) b.getConnectionType().ordinal(),
                                                            (short) b.getLink(),
                                                            b.getPid(),
                                                            (short) b.getConetNode(),
                                                            b.getVmeBaseAddress(),
                                                            b.getIPAddress());

                    bc.loadBoardInformation(info, client);
                    if (b.getSerialNumber().equals(device.getSerialNumber()) &&
                        b.getModelName().equals(device.getModelName())) {

                        device.setConnectionType(b.getConnectionType());
                        device.setLink(b.getLink());
                        device.setConetNode(b.getConetNode());
                        device.setVmeBaseAddress(b.getVmeBaseAddress());
                        client.disconnectAllBoards();
                        return true;
                    }
                } catch (Exception ex) {
                    // Ignored: try the next board
                }
            }

            // Reached only when no candidate matched in either loop.
            client.disconnectAllBoards();

        } catch (Exception ex) {
            // Any failure while connecting or scanning is reported as "not found" rather than
            // thrown to the caller.
            LOG.log(Level.WARNING, "Exception thrown while searching for a board. Assuming not found", ex);
            try {
                client.disconnectAllBoards();
            } catch (Exception ex1) {
                LOG.log(Level.SEVERE, "Exception thrown while searching for a board. Assuming not found", ex);
            }
        }
        
        return false;
    }

    /**
     * Appends the boards from links 0 to 7 to list and returns that same list; an exception from
     * scanUsb(int) on one link stops the remaining links and propagates.
     */
    private List<Board> scanUsb(List<Board> list) throws Exception {
        List<Board> tmp = new ArrayList<>();
        for (int i = 0; i < MAX_LINK_COUNT; i++) {
            tmp.addAll(scanUsb(i));
        }
        list.addAll(tmp);
        LOG.log(Level.INFO, "USB scan complete, {0} boards have been found", tmp.size());
        return list;
    }

    /**
     * Appends the boards from optical links 0 to 7 to list and returns that same list.
     */
    private List<Board> scanOptical(List<Board> list) throws Exception {
        List<Board> tmp = new ArrayList<>();
        for (int i = 0; i < MAX_LINK_COUNT; i++) {
            tmp.addAll(scanOptical(i));
        }
        list.addAll(tmp);
        LOG.log(Level.INFO, "OPTICAL scan complete, {0} boards have been found", tmp.size());
        return list;
    }
    
    /**
     * Scans each PID in pidlist in turn and appends all boards found to list.
     */
    private List<Board> scanA4818(List<Board> list, int[] pidlist) throws Exception {
        List<Board> tmp = new ArrayList<>();
        for (int pid : pidlist) {
            tmp.addAll(scanA4818(pid));
        }
        list.addAll(tmp);
        LOG.info(String.format("A4818 scan complete, %d boards have been found", tmp.size()));
        return list;
    }

    /**
     * The link index is written to a 4-byte native block passed as the pointer argument of Init2;
     * the new handle comes back in tmp.
     */
    private List<Board> scanUsb(int linkNum) throws Exception {
        LOG.log(Level.INFO, "Scanning USB link #{0}", linkNum);
        int deviceHandle = -1;
        try {
            IntBuffer tmp = IntBuffer.allocate(1);
            Pointer arg = new Memory(4);
            arg.setInt(0, linkNum);
            int err = NativeVME.CAENVME_Init2(0, arg, (short) 0, tmp);
            if (err != 0) { // Link cannot be opened
                // Error -2 is logged as an empty link and any other nonzero code as a read error;
                // both return an immutable empty list.
                if (err != -2) {
                    LOG.log(Level.SEVERE, "Read error {0} on USB link #{1}", new Object[]{err, linkNum});
                } else {
                    LOG.log(Level.INFO, "No device has been found on USB link #{0}", new Object[]{linkNum});
                }
               
                return Collections.EMPTY_LIST;
            }
            // From here the handle is open, and the finally block closes it after scanBridge or
            // scanDirectConnection has used it; the boards returned hold only connection
            // parameters, not the handle.
            deviceHandle = tmp.get(0);
            // The same IntBuffer is reused for the register value; nonzero is treated as a bridge
            // and triggers the 65536-slot sweep, while zero means a single board answering at base
            // address 0.
            err = NativeVME.CAENVME_ReadRegister(deviceHandle, 2, tmp);
            if (err != 0) {
                LOG.log(Level.SEVERE, "Read error {0} on USB link #{1}", new Object[]{err, linkNum});
                return Collections.EMPTY_LIST;
            }
            int bridgeData = tmp.get(0);
            if (bridgeData != 0) {
                LOG.log(Level.INFO, "A bridge has been found on USB link #{0}", new Object[]{linkNum});
                return scanBridge(deviceHandle, ConnectionType.USB, linkNum, 0);
            } else {
                LOG.log(Level.INFO, "A board has been found on USB link #{0}", new Object[]{linkNum});
                return scanDirectConnection(deviceHandle, ConnectionType.USB, linkNum, 0);
            }
        } finally {
            // deviceHandle is still -1 when Init2 failed, and closeHandle then skips the close.
            closeHandle(deviceHandle);
        }
    }

    private List<Board> scanOptical(int linkNum) throws Exception {
        LOG.log(Level.INFO, "Scanning OPTICAL link #{0}", linkNum);
        // The link counts as present when any bridge probe succeeds; they run in the order A2818,
        // A3818, A5818, and the first success skips the rest. Each probe opens and closes its own
        // handle.
        if (scanA2818(linkNum) || scanA3818(linkNum) || scanA5818(linkNum)) {
            // Link #linkNum exists
            List<Board> boards = new ArrayList<>();
            // Nodes are walked from 0, and the first node with no board ends the walk, so a board
            // behind an empty node, or behind a node whose digitizer check failed, is not reached.
            for (int node = 0; node < MAX_CHAINNODE_COUNT; node++) {
                List<Board> list = scanOptical(linkNum, node);
                if (list.isEmpty()) {
                    break;
                } else {
                    boards.addAll(list);
                }
            }
            if (boards.isEmpty()) {
                LOG.log(Level.INFO, "No device has been found on OPTICAL link #{0}", new Object[]{linkNum});
            }
            return boards;
        } else {
            LOG.log(Level.INFO, "Link #{0} is not present", linkNum);
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * Unlike the USB variant, exceptions here are logged and turned into an empty list, which also
     * ends the node walk in the caller.
     */
    private List<Board> scanOptical(int linkNum, int conet) throws Exception {
        IntBuffer tmp = IntBuffer.allocate(1);
        int deviceHandle = -1;
        try {
            Pointer arg = new Memory(4);
            arg.setInt(0, linkNum);
            // A nonzero Init2 result is not logged, because it is how an absent node ends the
            // chain walk.
            int err = NativeVME.CAENVME_Init2(1, arg, (short) conet, tmp);
            if (err != 0) {
                return Collections.EMPTY_LIST;
            }

            deviceHandle = tmp.get(0);
            err = NativeVME.CAENVME_ReadRegister(deviceHandle, 2, tmp);
            if (err != 0) {
                LOG.log(Level.SEVERE, "read error[{0}] on optical link #{1} conet#{2}", new Object[]{err, linkNum, conet});
                return Collections.EMPTY_LIST;
            }

            int bridgeData = tmp.get(0);
            if (bridgeData != 0) {
                LOG.log(Level.INFO, "A bridge has been found on OPTICAL link #{0}, conet #{1}", new Object[]{linkNum, conet});
                return scanBridge(deviceHandle, ConnectionType.OPTICAL, linkNum, conet);
            } else {
                LOG.log(Level.INFO, "A board has been found on OPTICAL link #{0}, conet #{1}", new Object[]{linkNum, conet});
                return scanDirectConnection(deviceHandle, ConnectionType.OPTICAL, linkNum, conet);
            }
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, "error scanning for device on optial link #" + linkNum + " num:" + 0, ex);
        } finally {
            // Closes the handle inline rather than through closeHandle, with the same -1 guard.
            if (deviceHandle != -1) {
                try {
                    NativeVME.CAENVME_End(deviceHandle);
                } catch (Exception ex) {
                    LOG.log(Level.FINER, "close error on optical link #{0} num:{1}", new Object[]{linkNum, 0});
                }
            }
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Returns true only when Init2 succeeds and register 0x1C then reads without error; the value
     * is ignored. Failures after the handle is open are logged at logLevel and give false, while
     * an exception from Init2 itself propagates.
     */
    private boolean scanA2818(int linkNum) throws Exception {
        IntBuffer tmp = IntBuffer.allocate(1);
        Pointer arg = new Memory(4);
        arg.setInt(0, linkNum);
        int err = NativeVME.CAENVME_Init2(2, arg, (short) 0, tmp);
        if (err != 0) {
            return false;
        }

        int deviceHandle = tmp.get(0);
        try {
            err = NativeVME.CAENVME_ReadRegister(deviceHandle, 0x1c, tmp);
            if (err != 0) {
                throw new Exception("Cannot read register 0x1C of board A2818 on link #" + linkNum + ":" + err);
            }
            
            LOG.log(Level.INFO, "Link #{0} belongs to an A2818", linkNum);
            return true;
        } catch (Exception e) {
            LOG.log(logLevel, "No a2818 on link #" + linkNum, e);
        } finally {
            // Once Init2 has succeeded, the handle is closed on every path out of the try.
            closeHandle(deviceHandle);
        }
        return false;
    }

    /**
     * Same pattern as scanA2818, but three registers must all read successfully before the link is
     * accepted.
     */
    private boolean scanA3818(int linkNum) throws Exception {
        IntBuffer tmp = IntBuffer.allocate(1);
        Pointer arg = new Memory(4);
        arg.setInt(0, linkNum);
        int err = NativeVME.CAENVME_Init2(4, arg, (short) 0, tmp);
        if (err != 0) {
            return false;
        }

        int deviceHandle = tmp.get(0);
        try {
            int address = 0x1040;
            err = NativeVME.CAENVME_ReadRegister(deviceHandle, address, tmp);
            if (err != 0) {
                throw new Exception("Cannot read register " + address + " of board A3818 on link #" + linkNum + ":" + err);
            }
            
            address = 0x1048;
            err = NativeVME.CAENVME_ReadRegister(deviceHandle, address, tmp);
            if (err != 0) {
                throw new Exception("Cannot read register " + address + " of board A3818 on link #" + linkNum + ":" + err);
            }
            
            address = 0x104c;
            err = NativeVME.CAENVME_ReadRegister(deviceHandle, address, tmp);
            if (err != 0) {
                throw new Exception("Cannot read register " + address + " of board A3818 on link #" + linkNum + ":" + err);
            }
            
            LOG.log(Level.INFO, "Link #{0} belongs to an A3818", linkNum);
            return true;
        } catch (Exception e) {
            LOG.log(logLevel, "Communication error of A3818 on link #" + linkNum, e);
        } finally {
            closeHandle(deviceHandle);
        }
        return false;
    }

    /**
     * Same pattern again; all three reads, two of them at the same address, must succeed for the
     * link to count.
     */
    private boolean scanA5818(int linkNum) throws Exception {
        IntBuffer tmp = IntBuffer.allocate(1);
        Pointer arg = new Memory(4);
        arg.setInt(0, linkNum);
        int err = NativeVME.CAENVME_Init2(28, arg, (short) 0, tmp);
        if (err != 0) {
            return false;
        }

        int deviceHandle = tmp.get(0);
        try {
            int address = 0x4000;
            err = NativeVME.CAENVME_ReadRegister(deviceHandle, address, tmp);
            if (err != 0) {
                throw new Exception("Cannot read register " + address + " of board A5818 on link #" + linkNum + ":" + err);
            }
            
            address = 0x000C;
            err = NativeVME.CAENVME_ReadRegister(deviceHandle, address, tmp);
            if (err != 0) {
                throw new Exception("Cannot read register " + address + " of board A5818 on link #" + linkNum + ":" + err);
            }
            
            address = 0x4000;
            err = NativeVME.CAENVME_ReadRegister(deviceHandle, address, tmp);
            if (err != 0) {
                throw new Exception("Cannot read register " + address + " of board A5818 on link #" + linkNum + ":" + err);
            }
            
            LOG.log(Level.INFO, "Link #{0} belongs to an A5818", linkNum);
            return true;
        } catch (Exception e) {
            LOG.log(logLevel, "Communication error of A5818 on link #" + linkNum, e);
        } finally {
            closeHandle(deviceHandle);
        }
        return false;
    }
    
    /**
     * Walks chain nodes 0 to 7 behind one A4818 PID and stops at the first empty node, like the
     * optical walk.
     */
    private List<Board> scanA4818(int pid) throws Exception {
        LOG.log(Level.INFO, "Scanning A4818 PID {0}", pid);
        List<Board> boards = new ArrayList<>();
        for (int node = 0; node < MAX_CHAINNODE_COUNT; node++) {
            List<Board> list = scanA4818(pid, node);
            if (list.isEmpty()) {
                break;
            } else {
                boards.addAll(list);
            }
        }
        if (boards.isEmpty()) {
            LOG.log(Level.INFO, "No device has been found on A4818 PID {0}", pid);
        }
        return boards;
    }

    /**
     * Mirrors scanOptical(int, int) with the PID in place of the link number; the PID is stored as
     * the board's link and USB_A4818 as its connection type.
     */
    private List<Board> scanA4818(int pid, int conet) throws Exception {

        IntBuffer tmp = IntBuffer.allocate(1);
        int deviceHandle = -1;
        try {
            Pointer arg = new Memory(4);
            arg.setInt(0, pid);
            int err = NativeVME.CAENVME_Init2(6, arg, (short) conet, tmp);
            if (err != 0) {
                return Collections.EMPTY_LIST;
            }

            deviceHandle = tmp.get(0);
            err = NativeVME.CAENVME_ReadRegister(deviceHandle, 2, tmp);
            if (err != 0) {
                LOG.log(Level.SEVERE, "read error[{0}] on A4818 pid #{1} conet #{2}", new Object[]{err, pid, conet});
                return Collections.EMPTY_LIST;
            }

            int bridgeData = tmp.get(0);
            if (bridgeData != 0) {
                LOG.log(Level.INFO, "A bridge has been found on A4818 pid #{0} conet #{1}", new Object[]{pid, conet});
                return scanBridge(deviceHandle, ConnectionType.USB_A4818, pid, conet);
            } else {
                LOG.log(Level.INFO, "A board has been found on A4818 pid #{0} conet #{1}", new Object[]{pid, conet});
                return scanDirectConnection(deviceHandle, ConnectionType.USB_A4818, pid, conet);
            }
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, "error scanning for devices on A4818 pid #" + pid + " conet #" + conet, ex);
        } finally {
            if (deviceHandle != -1) {
                try {
                    NativeVME.CAENVME_End(deviceHandle);
                } catch (Exception ex) {
                    LOG.log(Level.FINER, "close error on A4818 pid #{0} conet #{1}", new Object[]{pid, conet});
                }
            }
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Sweeps all 1024 chunks one after another on the single open handle; executeChunk adds its
     * boards to the shared list in place, so its return value is not needed here.
     */
    private List<Board> scanBridge(int handle, ConnectionType linkType, int link, int conet) throws Exception {
        List<Board> boards = Collections.synchronizedList(new ArrayList<Board>(10));
        for (int chunk = 0; chunk < CHUNK_COUNT; chunk++) {
            executeChunk(boards, handle, chunk, linkType, link, conet);
        }
        return boards;
    }

    /**
     * For 64 consecutive slots, reads the control and VME status registers with one MultiRead
     * each, and keeps a slot only if both reads succeed and checkDigitizer then passes.
     */
    private List<Board> executeChunk(List<Board> boards, int handle, int chunk, ConnectionType linkType, int link, int conet) throws Exception {
        // Every native buffer holds CHUNK_SIZE 32-bit entries, so slot v sits at byte offset v *
        // 4.
        Pointer ams = new Memory(CHUNK_SIZE * 4);
        Pointer cvs = new Memory(CHUNK_SIZE * 4);
        Pointer controlRegisterAddresses = new Memory(CHUNK_SIZE * 4);
        Pointer vmeStatusRegisterAddresses = new Memory(CHUNK_SIZE * 4);
        Pointer returnvalues = null;
        Pointer values = new Memory(CHUNK_SIZE * 4);

        for (int v = 0; v < CHUNK_SIZE; v++) {
            // The slot index 64 * chunk + v fills the top 16 address bits; e.g. chunk 2, v 5 gives
            // slot 133 = 0x85, base 0x00850000, control register 0x00858100 and status register
            // 0x0085EF04. Slots from 32768 up come out as negative ints, but the 32 bits are the
            // same.
            int baseAddress = (CHUNK_SIZE * chunk + v) << 16;
            int controlRegisterAddress = baseAddress + CONTROLREGISTER_OFFSET;
            int vmeStatusAddress = baseAddress + VMESTATUS_ADDRESS;

            controlRegisterAddresses.setInt(v * 4, controlRegisterAddress);
            vmeStatusRegisterAddresses.setInt(v * 4, vmeStatusAddress);
            ams.setInt(v * 4, 0x9);
            cvs.setInt(v * 4, 2);
        }

        // Read control register
        returnvalues = new Memory(CHUNK_SIZE * 4);
        // returnvalues receives one result code per slot; they are copied into valA before the
        // second MultiRead, which uses a fresh block. The data written to values is not read.
        NativeVME.CAENVME_MultiRead(handle,
                                  controlRegisterAddresses,
                                  values,
                                  CHUNK_SIZE,
                                  ams,
                                  cvs,
                                  returnvalues);
        int[] valA = returnvalues.getIntArray(0, CHUNK_SIZE);

        // Read VME status register
        returnvalues = new Memory(CHUNK_SIZE * 4);
        NativeVME.CAENVME_MultiRead(handle,
                                  vmeStatusRegisterAddresses,
                                  values,
                                  CHUNK_SIZE,
                                  ams,
                                  cvs,
                                  returnvalues);

        int[] valB = returnvalues.getIntArray(0, CHUNK_SIZE);

        for (int v = 0; v < CHUNK_SIZE; v++) {
            // A result of -1 from either read marks the slot as empty; any other pair is treated
            // as a responding module and confirmed with checkDigitizer.
            if ((valA[v] == -1) || (valB[v] == -1)) {
                continue;
            }

            int baseAddress = (CHUNK_SIZE * chunk + v) << 16;

            // Found a board at baseAddress
            if (checkDigitizer(handle, baseAddress, 0x9, 0x4)) {
                Board board = new Board();
                board.setConnectionType(linkType);
                board.setLink(link);
                // The board is located only by type, link, node and base address; pid is set to -1
                // and the IP address to empty.
                board.setPid(-1);
                board.setConetNode(conet);
                board.setVmeBaseAddress(baseAddress);
                board.setIPAddress("");
                boards.add(board);
                // This switch has no default, so a board on any other link type is added without a
                // log line.
                switch (linkType) {
                    case USB:
                        LOG.log(Level.INFO, "A board has been found at address {0} on {1} link#{2}",
                                new Object[]{String.format("0x%08X", baseAddress), linkType, link});
                        break;
                    case OPTICAL:
                        LOG.log(Level.INFO, "A board has been found at address {0} on {1} link#{2}, conet #{3}",
                                new Object[]{String.format("0x%08X", baseAddress), linkType, link, conet});
                        break;
                    case USB_A4818:
                        LOG.log(Level.INFO, "A board has been found at address {0} on {1} PID {2}, conet #{3}",
                                new Object[]{String.format("0x%08X", baseAddress), linkType, link, conet});
                        break;
                }

            } else {
                switch (linkType) {
                    case USB:
                        LOG.log(Level.SEVERE, "Skipping board at address {0} on {1} link#{2} due to a read register error",
                                new Object[]{String.format("0x%08X", baseAddress), linkType, link});
                        break;
                    case OPTICAL:
                        LOG.log(Level.SEVERE, "Skipping board at address {0} on {1} link#{2} conet#{3} due to a read register error",
                                new Object[]{String.format("0x%08X", baseAddress), linkType, link, conet});
                        break;
                    case USB_A4818:
                        LOG.log(Level.SEVERE, "Skipping board at address {0} on {1} PID {2} conet#{3} due to a read register error",
                                new Object[]{String.format("0x%08X", baseAddress), linkType, link, conet});
                        break;
                }
            }
        }
        // Logged at logLevel, so it stays hidden unless debug.detect is set.
        LOG.log(logLevel, "Chunk {0} complete", chunk);
        return boards;
    }

    /**
     * Used when register 2 reads zero, meaning the module answers directly at base address 0; one
     * checkDigitizer call decides between a one-board list and an empty list with a warning.
     */
    private List<Board> scanDirectConnection(int handle, ConnectionType linkType, int link, int conet) throws Exception {
        List<Board> boards = new ArrayList<>();

        if (checkDigitizer(handle, 0, 0x9, 0x4)) {
            Board board = new Board();
            board.setConnectionType(linkType);
            board.setLink(link);
            board.setPid(-1);
            board.setConetNode(conet);
            board.setVmeBaseAddress(0);
            board.setIPAddress("");
            boards.add(board);
        }
        else {
            switch (linkType) {
                case USB:
                    LOG.log(Level.WARNING, "Skipping board on {0} link#{1} due to a read register error",
                            new Object[]{linkType, link});
                    break;
                case OPTICAL:
                    LOG.log(Level.WARNING, "Skipping board on {0} link#{1} conet#{2} due to a read register error",
                            new Object[]{linkType, link, conet});
                    break;
                case USB_A4818:
                    LOG.log(Level.WARNING, "Skipping board on {0} PID {1} conet#{2} due to a read register error",
                            new Object[]{linkType, link, conet});
                    break;
                default:
                    break;
            }
        }

        return boards;
    }

    /**
     * Only tests that three registers at baseAddress plus their offsets can be read, in the order
     * CONFIGROMBOARDVERSION, CONFIGROMBOARDFORMFACTOR, AMCFIRMWAREREVISION. The first failure logs
     * the address and returns false, and the data read into dato is discarded. E.g. base
     * 0x00850000 reads 0x0085F030, 0x0085F034 and 0x0085108C.
     */
    private boolean checkDigitizer(int handle, int baseAddress, int ams, int cvs) throws Exception {
        Pointer dato = new Memory(4);
        int address = baseAddress + CONFIGROMBOARDVERSION_REGISTER;
        int err = NativeVME.CAENVME_ReadCycle(handle, address, dato, ams, cvs);
        if (err != 0) {
            LOG.log(Level.SEVERE, "Register 0x{0} read error", new Object[] {Integer.toHexString(address)});
            return false;
        }
        address = baseAddress + CONFIGROMBOARDFORMFACTOR_REGISTER;
        err = NativeVME.CAENVME_ReadCycle(handle, address, dato, ams, cvs);
        if (err != 0) {
            LOG.log(Level.SEVERE, "Register 0x{0} read error", new Object[]{Integer.toHexString(address)});
            return false;
        }        
        address = baseAddress + AMCFIRMWAREREVISION_REGISTER;
        err = NativeVME.CAENVME_ReadCycle(handle, address, dato, ams, cvs);
        if (err != 0) {
            LOG.log(Level.SEVERE, "Register 0x{0} read error", new Object[]{Integer.toHexString(address)});
            return false;
        }

        return true;
    }

    /**
     * -1 is the "never opened" value callers use for the handle; close failures are logged at FINE
     * and swallowed, so they cannot replace the scan result.
     */
    private void closeHandle(int deviceHandle) {
        try {
            if (deviceHandle != -1) {
                NativeVME.CAENVME_End(deviceHandle);
            }
        } catch (Exception e) {
            LOG.log(Level.FINE, "Device handle " + deviceHandle + " close error", e);
        }
    }
}
