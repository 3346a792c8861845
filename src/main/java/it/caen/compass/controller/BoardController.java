/*
 * Fills one Board model from a BoardInformation record and reports on it. loadBoardInformation
 * marks the board active, builds its channel, group, VGA, trace and LVDS group lists, asks the
 * DppClient for each trace's probe parameter, then runs BoardValidationController.
 * updateConnectionParameters and updateBoardInformation only copy fields, with no validation. The
 * other methods only read the model: checkId compares identities, connectionParametersToString
 * describes the link, and the getParameterDescriptors overloads collect descriptors. Shared state
 * comes from CompassApp's model, which supplies the configuration and the server's probe
 * parameter.
 */
package it.caen.compass.controller;

import it.caen.compass.CompassApp;
import it.caen.compass.controller.configuration.BoardValidationController;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.ConnectionType;
import it.caen.compass.model.Group;
import it.caen.compass.model.LvdsGroup;
import it.caen.compass.model.Trace;
import it.caen.compass.model.Vga;
import it.caen.compass.model.parameters.Parameter;
import it.caen.compass.model.parameters.ParameterCategory;
import it.caen.compass.model.parameters.ParameterDescriptor;
import it.caen.compass.services.server.ServerParameter;
import it.caen.spectroscopy.BoardInformation;
import it.caen.spectroscopy.DppClient;
import it.caen.spectroscopy.DppParameter;
import it.caen.spectroscopy.DppParameterDescriptor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Holds one Board for its whole life; every method reads or writes that same instance.
 */
public class BoardController {
    private final Board board;

    /**
     * Null is rejected here, so later methods dereference board without checking.
     */
    public BoardController(Board board) {
        if (board == null) {
            throw new NullPointerException();
        }
        this.board = board;
    }

    public Board getModel() {
        return board;
    }

    /**
     * Tells whether this board ID matches the BoardInformation data provided
     */
    public boolean checkId(BoardInformation info) {
        // The expected ID is built from form factor, family and serial number through the static
        // Board.getId, so a match needs the ID those three produce; Objects.equals also counts two
        // null IDs as equal.
        return Objects.equals(getModel().getId(), Board.getId(
                info.getFormFactor(),
                info.getFamily(),
                info.getSerialNumber()));
    }

    /**
     * Every connection field is overwritten at once, including ones that do not apply to the
     * chosen type; connectionParametersToString decides which of them are shown.
     */
    public void updateConnectionParameters(ConnectionType connectionType, int linkNum, int pid,
            int conetNode, int vmeBaseAddress, String ipAddress) {
        board.setConnectionType(connectionType);
        board.setLink(linkNum);
        board.setPid(pid);
        board.setConetNode(conetNode);
        board.setVmeBaseAddress(vmeBaseAddress);
        board.setIPAddress(ipAddress);
    }

    /**
     * Update the board model with data from the given BoardInformation.
     * No validation of parameters is executed after calling this method
     * @param info the board information
     */
    public void updateBoardInformation(BoardInformation info) {
        // Only firmware versions, CUP version and licence are copied; bit counts, lists and traces
        // keep their current values.
        board.setAmcFirmware(info.getAmcFirmwareVersion());
        board.setRocFirmware(info.getRocFirmwareVersion());
        board.setCupVersion(info.getCupVer());
        board.setFwVersion(info.getFwVer());
        board.setLicence(info.getLicense());
    }

    /**
     * Load the board model with data from the given BoardInformation.
     * Sets the board active, initializes channel, group, VGA, trace and
     * LVDS group lists, then validates the board parameters.
     * @param info the board information
     * @param client the client used to read the probe parameters of the traces
     * @throws Exception if some error occurs reading or checking parameters
     */
    public void loadBoardInformation(BoardInformation info, DppClient client) throws Exception {
        // The configuration is fetched up front because its parameter descriptors drive the
        // validation at the end.
        CompassModel model = CompassApp.getInstance().getModel();
        Configuration config = model.getConfiguration();
        board.setActive(true);
        board.setAdcBitCount(info.getAdcBitCount());
        board.setTracesBitCount(info.getTracesBitCount());
        board.setAmcFirmware(info.getAmcFirmwareVersion());
        board.setRocFirmware(info.getRocFirmwareVersion());
        board.setCupVersion(info.getCupVer());
        board.setFwVersion(info.getFwVer());
        // create and set channel list
        int channelCount = info.getDaqChannelCount();
        List<Channel> channels = new ArrayList<>(channelCount);
        for (int i=0; i<channelCount; i++) {
            channels.add(new Channel(i));
        }
        board.setChannelList(channels);
        // create and set group list
        int groupCount = info.getDaqGroupCount();
        List<Group> groups = new ArrayList<>(groupCount);
        for (int i=0; i<groupCount; i++) {
            Group g = new Group(i);
            List<Channel> gch = new ArrayList<>();
            // assign channels to groups
            for (int j=0; j<8; j++) {
                // Each group takes eight consecutive channels, so group i owns channels 8i to
                // 8i+7; for example group 1 gets channels 8 to 15. If the channel count is below
                // eight times the group count, get throws IndexOutOfBoundsException.
                gch.add(channels.get(i*8+j));
            }
            g.setChannelList(gch);
            groups.add(g);
        }
        board.setGroupList(groups);
        // create and set VGA list
        int vgaCount = info.getVgaCount();
        List<Vga> vgas = new ArrayList<>(vgaCount);
        for (int i=0; i<vgaCount; i++) {
            vgas.add(new Vga(i));
        }
        board.setVgaList(vgas);
        board.setEnergyMaxBits(info.getEnergyBitCount());
        board.setFamily(info.getFamily());
        board.setFormFactor(info.getFormFactor());
        board.setLicence(info.getLicense());
        board.setModelName(info.getModelName());
        board.setSampleTime(info.getSampleTime());
        board.setSerialNumber(info.getSerialNumber());
        // create and define available traces
        int analogueTraceCount = info.getAnalogueTraceCount();
        int digitalTraceCount = info.getDigitalTraceCount();
        Set<Trace> traces = new HashSet<>();
        // traceCode keeps counting across both loops, so analogue traces take codes 0 to
        // analogueTraceCount-1 and digital traces follow; with 2 analogue and 4 digital traces the
        // digital ones get codes 2 to 5.
        int traceCode = 0;
        for (int i=0; i<analogueTraceCount; i++) {
            Trace trace = new Trace(true, traceCode++);
            // One server call per trace reads its probe parameter: the valid values become the
            // selectable probe codes and the current value becomes the selected one. A failure
            // propagates and leaves the board active and only partly loaded.
            DppParameter parameter = client.getParameter(board.getId(),
                    trace.getTraceCode(), getProbeCodeParameter());
            trace.setAvailableProbeCodes(getAvailableProbeCodes(parameter));
            trace.setProbeCode(parameter.getValueLong());
            traces.add(trace);
        }
        for (int i=0; i<digitalTraceCount; i++) {
            Trace trace = new Trace(false, traceCode++);
            DppParameter parameter = client.getParameter(board.getId(),
                    trace.getTraceCode(), getProbeCodeParameter());
            trace.setAvailableProbeCodes(getAvailableProbeCodes(parameter));
            trace.setProbeCode(parameter.getValueLong());
            traces.add(trace);
        }
        board.setTraces(traces);
        // create and define LVDS groups
        Set<LvdsGroup> lg = new HashSet<>();
        for (int i=0; i<info.getLvdsGroupCount(); i++) {
            lg.add(new LvdsGroup(i));
        }
        // With every list in place, the validation below checks the board against the
        // configuration's descriptors; exceptions from call() pass straight out of this method.
        board.setLvdsGroups(lg);
        // validate parameters
        new BoardValidationController(model, board,
                config.getParameterDescriptors())
                .call();
    }

    /**
     * Valid values arrive as doubles and are cast to long, dropping any fraction; values that
     * become equal collapse in the set, for example 3.0 and 3.7 both give 3.
     */
    private Set<Long> getAvailableProbeCodes(DppParameter dppParameter) throws Exception {
        Set<Long> availableCodes = new HashSet<>();
        for (double code : dppParameter.getValidValues()) {
            availableCodes.add((long) code);
        }
        return availableCodes;
    }

    /**
     * The server parameter is looked up on every call and its code and ID are wrapped in a fresh
     * descriptor; if the server model lacks it, the NullPointerException thrown here aborts
     * loadBoardInformation.
     */
    private DppParameterDescriptor getProbeCodeParameter() {
        ServerParameter sp = CompassApp.getInstance().getModel()
                .getServerModel().getServerParameterById("SRV_PARAM_VTRACE_PROBE");
        if (sp == null) {
            throw new NullPointerException("no probe parameter");
        } else {
            return new DppParameterDescriptor(sp.getCode(), sp.getId());
        }
    }

    public String connectionParametersToString() {
        StringBuilder sb = new StringBuilder();
        // Switching on a null connection type throws NullPointerException.
        switch (board.getConnectionType()) {
            case USB:
                // A non-negative link number takes precedence over the PID: link 0 gives "USB link
                // #0", while link -1 with PID 12345 gives "USB PID 12345".
                if (board.getLink() >= 0) {
                    sb.append(String.format("USB link #%d", board.getLink()));
                } else {
                    sb.append(String.format("USB PID %d", board.getPid()));
                }
                break;
            case OPTICAL:
                sb.append(String.format("Optical link #%d", board.getLink()));
                sb.append(String.format(", chain node #%d", board.getConetNode()));
                break;
            case USB_A4818:
                sb.append(String.format("A4818 PID %d", board.getPid()));
                sb.append(String.format(", chain node #%d", board.getConetNode()));
                break;
            case ETHERNET:
                sb.append("Ethernet ");
                sb.append(board.getIPAddress());
                break;
            // Other connection types add no text, so the result may be empty or start with the VME
            // suffix.
            default:
                break;
        }
        // A zero base address is treated as absent and omitted; otherwise it is shown as eight
        // uppercase hex digits, for example ", VME 0x32100000".
        if (board.getVmeBaseAddress() != 0) {
            sb.append(String.format(", VME 0x%08X", board.getVmeBaseAddress()));
        }
        return sb.toString();
    }

    /**
     * Get a set of parameter descriptors corresponding to each parameter in
     * the given category in the board
     * @param category the category of parameters
     * @return a set of parameter descriptors
     */
    public Set<ParameterDescriptor> getParameterDescriptors(ParameterCategory category) {
        Set<ParameterDescriptor> descriptors = new HashSet<>();
        // Objects.equals lets parameters with a null group match a null category; collecting into
        // a set means equal descriptors appear once in the result.
        Set<Parameter> params = board.getParameters().stream().parallel()
                .filter(parameter -> Objects.equals(parameter.getGroup(), category))
                .collect(Collectors.toSet());
        for (Parameter p : params) {
            descriptors.add(p.getDescriptor());
        }
        return descriptors;
    }

    /**
     * Get a set of parameter descriptors corresponding to each parameter in
     * the board
     * @return a set of parameter descriptors
     */
    public Set<ParameterDescriptor> getParameterDescriptors() {
        Set<ParameterDescriptor> descriptors = new HashSet<>();
        // Same collection as the filtered overload but over all parameters, sequentially;
        // descriptors that are equal are kept only once.
        for (Parameter p : board.getParameters()) {
            descriptors.add(p.getDescriptor());
        }
        return descriptors;
    }

}
