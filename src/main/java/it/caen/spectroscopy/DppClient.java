/*
 * Sends request packets built by a packet factory over an IOBuffer and decodes the replies into
 * board information, status, statistics, parameters and run data. Each request that expects a
 * reply goes through the private send, which writes the request bytes, scans incoming bytes for a
 * header matching the request's protocol tag and command code, reads the rest of the packet, and
 * throws a DppException unless the payload's leading status short is the success code. Board
 * handles from the server are kept in a map keyed by board id, and public methods taking an id
 * send the handle found there. The send methods are synchronized, so one exchange finishes before
 * the next starts.
 */
package it.caen.spectroscopy;

import it.caen.compass.model.Board;
import it.caen.compass.model.I18n;
import it.caen.spectroscopy.packets.DppException;
import it.caen.spectroscopy.packets.DppHeader;
import it.caen.spectroscopy.packets.DppPacketFactory;
import it.caen.spectroscopy.packets.DppPayload;
import it.caen.spectroscopy.packets.DppRequest;
import it.caen.spectroscopy.packets.DppResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DppClient {
	public static final Logger LOG=Logger.getLogger(DppClient.class.getName());
    /**
     * Returned by getBoardHandle for an id with no stored handle; callers send it to the server
     * unchanged.
     */
    public static final int INVALID_HANDLE=-1;
    /**
     * Format code in parameter replies meaning a min, max and increment array follows; any other
     * format is followed by a category and a list of values.
     */
    private static final short PRF_RANGE=0;
    /**
     * Filled only by getBoardInformation and emptied only by disconnectAllBoards.
     */
    private final Map<String,Integer> boardHandles=new HashMap<String, Integer>();
    private final IOBuffer ioBuffer;
    /**
     * The header size of this factory fixes both the header window in readHeader and the body
     * length computed in send.
     */
    private final DppPacketFactory factory=DppPacketFactory.getFactory("CAE0");

    public DppClient(IOBuffer ioBuffer) {
        this.ioBuffer=ioBuffer;
    }

    public boolean isConnected() {
        return ioBuffer.isOpen();
    }

    /**
     * True only when the buffer is open and the id has been registered through addBoard.
     */
    public boolean isConnected(String id) {
        if (!isConnected())
            return false;
        return boardHandles.containsKey(id);
    }

    public void connect() throws Exception {
        ioBuffer.open();
    }

    /**
     * The boards are released first and the client disconnect is sent without waiting for a reply;
     * the finally block closes the buffer even when either step throws.
     */
    public synchronized void disconnect() throws Exception {
        try {
            disconnectAllBoards();
            sendWithoutReceive(factory.createDisconnectClientRequest());
        } finally {
            ioBuffer.close();
        }
    }
	
    /**
     * A null id also yields INVALID_HANDLE, because HashMap.get(null) returns null when no null
     * key is stored.
     */
    public int getBoardHandle(String id) {
        Integer handle=boardHandles.get(id);
        if (handle==null)
            return INVALID_HANDLE;
        return handle;
    }

    /**
     * Only confirms that the server accepted the check; a rejection surfaces as the DppException
     * thrown by send.
     */
    public void checkBoard(short type, short link, int pid, short node, int vmeAddress, String ipAddress) throws Exception {
        DppRequest req=factory.createCheckBoardRequest(type, link, pid, node, vmeAddress, ipAddress);
        send(req);
    }

    /**
     * The reply carries serial number, model name bytes and DPP code in that order, and all three
     * must equal the expected values; the name bytes are decoded with the platform default
     * charset.
     */
    public boolean checkBoard(short type, short link, int pid, short node, int vmeAddress, String ipAddress, int sn, String model, int dppCode) throws Exception {
        DppRequest req=factory.createCheckBoardRequest(type, link, pid, node, vmeAddress, ipAddress);
        DppResponse response=send(req);
        int actual_sn=response.getInt();
        String actual_model=new String(response.getByteArray());
        int actual_dppCode=response.getInt();
        if (sn!=actual_sn)
            return false;
        if (model.compareTo(actual_model)!=0)
            return false;
        return dppCode==actual_dppCode;
    }
	
    public BoardInformation addBoard(short type, short link, int pid, short node, int vmeAddress, String ipAddress) throws Exception {
        DppRequest req=factory.createAddBoardRequest(type, link, pid, node, vmeAddress, ipAddress);
        // Uses the timed receive path with 300000 instead of the untimed path used by the other
        // requests.
        DppResponse response=send(req, 300000);
        // The reply's first value is the new handle, which getBoardInformation queries and then
        // registers under the board id.
        BoardInformation result = getBoardInformation(response.getShort());
        return result;
	}

    /**
     * Reads the reply fields in the fixed order the server writes them, so reordering any read
     * shifts every later field; once the fields are read, the handle is stored under an id built
     * from form factor, family and serial number, replacing any handle held for the same id.
     */
    private BoardInformation getBoardInformation(int handle) throws Exception {
        BoardInformation info = new BoardInformation();
        DppResponse response=send(factory.createGetBoardInfoRequest(handle));
        String modelName=response.getString();
        int model=response.getInt();
        short daqChannelCount=response.getShort();
        short daqGroupCount=response.getShort();
        short rocMj=response.getShort();
        short rocMn=response.getShort();
        short rocBd=response.getShort();
        final SoftwareVersion roc = new SoftwareVersion(rocMj, rocMn, rocBd);
        short amcMj=response.getShort();
        short amcMn=response.getShort();
        short amcBd=response.getShort();
        final SoftwareVersion amc = new SoftwareVersion(amcMj, amcMn, amcBd);
        String cupver=response.getString();
        String fwver=response.getString();
        String license=response.getString();
        // The serial number is formatted as plain decimal in the US locale, for example 12345
        // becomes "12345".
        String serialNumber=I18n.formatUS("%d", response.getInt());
        BoardFamily familyCode=BoardFamily.byCode(response.getShort());
        short highVoltageChannel=response.getShort();
        BoardFormFactor formFactor=BoardFormFactor.byCode(response.getShort());
        short pcbRevision=response.getShort();
        short adcBitCount=response.getShort();
        short sampleTime=response.getShort();
        short lvdsGroupCount=response.getShort();
        short analogueTraceCount=response.getShort();
        short digitalTraceCount=response.getShort();
        short energyBitCount=response.getShort();
        short tracesBitCount=response.getShort();
        short vgaCount=response.getShort();
        info.setModelName(modelName);
        info.setModel(model);
        info.setRocFirmwareVersion(roc);
        info.setAmcFirmwareVersion(amc);
        info.setCupVer(cupver);
        info.SetFwVer(fwver);
        info.setLicense(license);
        info.setSerialNumber(serialNumber);
        info.setFamily(familyCode);
        info.setHvChannelCount(highVoltageChannel);
        info.setFormFactor(formFactor);
        info.setPcbRevision(pcbRevision);
        info.setAdcBitCount(adcBitCount);
        info.setSampleTime(sampleTime);
        info.setLvdsGroupCount(lvdsGroupCount);
        info.setAnalogueTraceCount(analogueTraceCount);
        info.setDigitalTraceCount(digitalTraceCount);
        info.setEnergyBitCount(energyBitCount);
        info.setTracesBitCount(tracesBitCount);
        info.setDaqChannelCount(daqChannelCount);
        info.setDaqGroupCount(daqGroupCount);
        info.setVgaCount(vgaCount);
        String id=Board.getId(formFactor, familyCode, serialNumber);
        boardHandles.put(id, handle);
        LOG.log(Level.INFO, "Board {0} has been added", id);
        return info;
    }

    public BoardStatus getBoardStatus(String id) throws Exception {
        DppResponse response=send(factory.createGetBoardStatusRequest(getBoardHandle(id)));
        BoardStatus status=new BoardStatus();
        // Reply order is the failure flag, then the server return code, then the thread return
        // code.
        boolean failure=response.getBoolean();
        int serverRetCode=response.getInt();
        int threadRetCode=response.getInt();
        status.setFailure(failure);
        status.setServerRetCode(serverRetCode);
        status.setThreadRetCode(threadRetCode);
        return status;
    }

    public BoardStatistics getBoardStatistics(String id) throws Exception {
        DppResponse response=send(factory.createGetBoardStatisticsRequest(getBoardHandle(id)));
        double readoutRate=response.getDouble();
        double[] throughput=response.getDoubleArray();
        BoardStatistics brdStats=new BoardStatistics(readoutRate, throughput);
        return brdStats;
    }

    /**
     * The map is cleared only after the request succeeds; if send throws, the stored handles
     * remain.
     */
    public synchronized void disconnectAllBoards() throws Exception {
        send(factory.createDisconnectAllBoardsRequest());
        boardHandles.clear();
    }

    public void setRunSave(String filename) throws Exception {
        send(factory.createSaveRunRequest(filename));
    }

    /**
     * Converts the reply's short array into a list of boxed values; an empty array gives an empty
     * list.
     */
    public List<Short> loadRun(String filename) throws Exception {
        DppResponse rx=send(factory.createLoadRunRequest(filename));
        List<Short> indexList=new ArrayList<Short>();
        short[] values=rx.getShortArray();
        for (int i=0;i<values.length;i++)
            indexList.add(values[i]);
        return indexList;
    }

    public void sendQuitCommand() throws Exception {
        send(factory.createQuitRequest());
    }

    /**
     * A null channel array selects the request form without channels, covering the whole board.
     */
    public void startAcquisition(String id, int[] channels, boolean sync) throws Exception {
        if (channels==null)
            send(factory.createAcquisitionStartRequest(getBoardHandle(id), sync));
        else
            send(factory.createAcquisitionStartRequest(getBoardHandle(id), channels, sync));
    }

    public void startAcquisition(boolean sync) throws Exception {
        // A null id makes getBoardHandle return INVALID_HANDLE, so this request carries handle -1.
        startAcquisition(null, null, sync);
    }

    public void startAcquisition(String id, boolean sync) throws Exception {
        startAcquisition(id, null, sync);
    }

    public void startOfflineRun(boolean realtime) throws Exception {
        send(factory.createStartOfflineRunRequest(realtime));
    }

    /**
     * A null id sends the stop request without any handle, ignoring channels; otherwise a null
     * channel array stops the whole board.
     */
    public void stopAcquisition(String id, int[] channels) throws Exception {
        if (id==null)
            send(factory.createAcquisitionStopRequest());
        else if (channels == null)
            send(factory.createAcquisitionStopRequest(getBoardHandle(id)));
        else
            send(factory.createAcquisitionStopRequest(getBoardHandle(id), channels));
    }

    public void stopAcquisition() throws Exception {
        stopAcquisition(null, null);
    }

    public void stopAcquisition(String id) throws Exception {
        stopAcquisition(id, null);
    }

    public void setSortingEnabled(boolean on) throws Exception {
        send(factory.createDataSortingRequest(on));
    }

    public boolean isAutoTriggerMode() throws Exception {
        DppResponse rx=send(factory.createGlobalAutoTriggerGetRequest());
        return rx.getBoolean();
    }

    public void setAutoTriggerMode(boolean on) throws Exception {
        send(factory.createGlobalAutoTriggerSetRequest(on));
    }

    /**
     * The reply holds one status short per entry and a flat array with two doubles per entry;
     * entry i gets values[2i] and values[2i+1] when its status is 0, otherwise null. For statuses
     * {0, 3} and values {1.5, 2.5, 7, 8} the result is {{1.5, 2.5}, null}.
     */
    public double[][] calibrateDcOffset(String id, boolean groups) throws Exception {
        DppResponse r=send(factory.createDcOffsetCalibrationSetup(getBoardHandle(id), groups));
        short[] shorts = r.getShortArray();
        double[] values=r.getDoubleArray();
        double[][] results=new double[shorts.length][2];
        for (int i=0; i<shorts.length; i++) {
            if (shorts[i]==0)
                results[i]=new double[]{values[i*2], values[i*2+1]};
            else
                results[i]=null;
        }
        return results;
    }
	
    /**
     * Address and value travel as lowercase hex text without prefix, for example 0x1080 becomes
     * "1080" and -1 becomes "ffffffff".
     */
    public void writeRegister(String id, int address, int value) throws Exception {
        freeSetValue(id, Integer.toHexString(address), Integer.toHexString(value));
    }

    public int readRegister(String id, int address) throws Exception {
        // Parsing as unsigned hex lets "ffffffff" come back as -1; a reply that is not hex throws
        // NumberFormatException.
        return Integer.parseUnsignedInt(freeGetValue(id, Integer.toHexString(address)), 16);
    }

    public void startAutoParametersCalibration(String id, int[] channels) throws Exception {
        if (channels==null)
            send(factory.createAutocalibrationStartRequest(getBoardHandle(id), null));
        else
            send(factory.createAutocalibrationStartRequest(getBoardHandle(id), channels));
    }

    public void stopAutoParametersCalibration(String id, int[] channels) throws Exception {
        if (channels==null)
            send(factory.createAutocalibrationStopRequest(getBoardHandle(id), null));
        else
            send(factory.createAutocalibrationStopRequest(getBoardHandle(id), channels));
    }

    public void freeSetValue(String id, String path, String value) throws Exception {
        send(factory.createFreeSetValueRequest(getBoardHandle(id), path, value));
    }

    /**
     * Returns the value the server reports as applied, which callers should use instead of the
     * requested value.
     */
    public double setParameter(String id, DppParameterDescriptor parameterDescriptor, double value) throws Exception {
        DppResponse rx=send(factory.createSetParameterRequest(getBoardHandle(id), parameterDescriptor.getId(), value));
        double acualValue = rx.getDouble();
        return acualValue;
    }

    public double setParameter(String id, int index, DppParameterDescriptor parameterDescriptor, double value) throws Exception {
        DppResponse rx = send(factory.createSetParameterRequest(getBoardHandle(id), index, parameterDescriptor.getId(), value));
        double acualValue = rx.getDouble();
        return acualValue;
    }

    public String freeGetValue(String id, String path) throws Exception {
        DppResponse rx=send(factory.createFreeGetValueRequest(getBoardHandle(id), path));
        String value = rx.getString();
        return value;
    }

    public DppParameter getParameter(String id, DppParameterDescriptor descriptor) throws Exception {
        // Index -1 addresses the parameter without a per-channel index.
        return getParameter(id, -1, descriptor);
    }

    /**
     * Reply order is the current value, the unit code widened to int, the format code, then either
     * the min, max and increment array or a category followed by the list of allowed values.
     */
    public DppParameter getParameter(String id, int index, DppParameterDescriptor descriptor) throws Exception {
        DppResponse rx=send(factory.createGetParameterRequest(getBoardHandle(id), index, descriptor.getId()));
        final DppParameter p;
        double value=rx.getDouble();
        int udm=rx.getShort();
        short format=rx.getShort();
        if (format==PRF_RANGE) {
            double[] minMaxIncr=rx.getDoubleArray();
            double min=minMaxIncr[0];
            double max=minMaxIncr[1];
            double incr=minMaxIncr[2];
            p=new DppParameter(descriptor, udm, max, min, incr);
            p.setValue(value);
        }
        else {
            int category=rx.getInt();
            double[] array=rx.getDoubleArray();
            p=new DppParameter(descriptor, udm, array, category);
            p.setValue(value);
        }
        return p;
    }

    public DppParameter getParameterInfo(String id, DppParameterDescriptor descriptor) throws Exception {
        return getParameterInfo(id, -1, descriptor);
    }

    /**
     * Same layout as getParameter but without the leading value, so the returned parameter always
     * holds value 0.
     */
    public DppParameter getParameterInfo(String id, int index, DppParameterDescriptor descriptor) throws Exception {
        DppResponse rx=send(factory.createGetParameterInfoRequest(getBoardHandle(id), index, descriptor.getId()));
        final DppParameter p;
        long value=0L;
        int udm=rx.getShort();
        short format=rx.getShort();
        if (format==PRF_RANGE) {
            double[] minMaxIncr=rx.getDoubleArray();
            double min=minMaxIncr[0];
            double max=minMaxIncr[1];
            double incr=minMaxIncr[2];
            p=new DppParameter(descriptor, udm, max, min, incr);
            p.setValue(0L);
        }
        else {
            int category=rx.getInt();
            double[] array=rx.getDoubleArray();
            p=new DppParameter(descriptor, udm, array, category);
            p.setValue(0L);
        }
        return p;
    }

    /**
     * Concatenates as many strings as the reply reports parameters, with no separator; a count of
     * zero gives an empty string.
     */
    public String getServerDefinitions() throws Exception {
        DppResponse rx = send(factory.createGetServerDefinitionsRequest());
        int nparams = rx.getParameterCount();
        StringBuilder sb=new StringBuilder();
        while (nparams-- > 0)
            sb.append(rx.getString());
        return sb.toString();
    }

    public String getLibraryDefinitions() throws Exception {
        DppResponse rx = send(factory.createGetLibraryDefinitionsRequest());
        int nparams = rx.getParameterCount();
        StringBuilder sb=new StringBuilder();
        while (nparams-- > 0)
            sb.append(rx.getString());
        return sb.toString();
    }

    /**
     * Used only for the client disconnect, where no reply is read.
     */
    private synchronized void sendWithoutReceive(DppRequest command) throws Exception {
        byte[] tx=command.getBytes();
        ioBuffer.send(tx);
    }
    
    /**
     * A negative timeout selects the untimed receive calls; the body length is the packet size
     * from the header minus the header size. Only IOException is turned into a DppException with
     * the Communication code; other exceptions propagate unchanged.
     */
    private synchronized DppResponse send(DppRequest command, int timeout) throws Exception {
        final byte[] tx = command.getBytes();
        final DppHeader header;
        final byte[] rx;
        try {
            ioBuffer.send(tx);
            if (timeout<0) {
                header=readHeader(command.getProtocolTag(), command.getCommandCode());
                rx=ioBuffer.receive(header.getPacketSize()-factory.getHeaderSize());
            }
            else {
                header=readHeader(command.getProtocolTag(), command.getCommandCode(), timeout);
                rx=ioBuffer.receive(header.getPacketSize()-factory.getHeaderSize(), timeout);
            }
        } catch (IOException ex) {
            // A server that no longer answers is a communication error
            throw new DppException(ex.toString(), DppServerErrorCode.Communication, command, null, null);
        }
        final DppPayload payload=factory.createPayload(rx);
        // An unknown status value makes fromValue throw IllegalArgumentException before the
        // success check.
        DppServerErrorCode code = DppServerErrorCode.fromValue(payload.getShort());
        switch (code) {
            case Success:
                break;
            default:
                throw new DppException(code.name(), code, command, header, payload);
        }
        return new DppResponse(command, header, payload);
    }

    private synchronized DppResponse send(DppRequest command) throws Exception {
        return send(command, -1);
    }

    /**
     * The first read fills the whole header window; on a mismatch the window shifts left by one
     * byte and only the last slot is refilled, so a header starting mid-stream is found after
     * skipping the bytes before it. The scan ends only on a match or when receive throws.
     */
    private DppHeader readHeader(short protocol, int command, int timeout) throws Exception {
        final byte[] buffer=new byte[factory.getHeaderSize()];
        int toRead=buffer.length;
        try (final ByteArrayOutputStream baos=new ByteArrayOutputStream()) {
            DppHeader header;
            // Slide the window one byte at a time until a matching header is found
            while (true) {
                final byte[] rx;
                if (timeout<0)
                    rx=ioBuffer.receive(toRead);
                else
                    rx=ioBuffer.receive(toRead, timeout);
                // The copy target is the tail of the window: all of it on the first pass, only the
                // last byte afterwards.
                System.arraycopy(rx, 0, buffer, buffer.length - toRead, toRead);
                header=factory.createHeader(buffer);
                if (header.getProtocolTag()==protocol && header.getCommandCode()==command)
                    break;
                baos.write(buffer[buffer.length - 1]);
                for (int i = 1; i < buffer.length; i++)
                    buffer[i - 1] = buffer[i];
                toRead = 1;
            }
            byte[] threshed = baos.toByteArray();
            // Bytes set aside during the scan are logged as a warning only when there are any.
            if (threshed.length > 0)
                LOG.log(Level.WARNING, "Data have been threshed [{0}]", this.toHexString(threshed));
            return header;
        }
    }

    private DppHeader readHeader(short protocol, int command) throws Exception {
        return readHeader(protocol, command, -1);
    }

    /**
     * Formats each byte as two uppercase hex digits separated by spaces; the 0xff mask turns byte
     * -1 into "FF" rather than a sign-extended value.
     */
    private String toHexString(byte[] arr) {
        StringBuilder sb=new StringBuilder();
        for (int i=0; i<arr.length; i++) {
            if (i>0)
                sb.append(" ");
            sb.append(I18n.formatUS("%02X", (int)0xff & arr[i]));
        }
        return sb.toString();
    }
}
