/*
 * Abstract factory that builds request packets for each server command and turns received bytes
 * into header and payload objects. A single concrete factory is chosen by protocol name through
 * getFactory. Callers build a request, add any extra values with DppRequest.add, and send its
 * bytes. They then decode the reply with createHeader and createPayload. Only the protocol tag
 * "CAE0" is recognised here, so every other name fails at lookup rather than at first use.
 */
package it.caen.spectroscopy.packets;

import it.caen.spectroscopy.packets.cae0.Cae0DppPacketFactory;

import java.nio.ByteBuffer;

public abstract class DppPacketFactory {

    /**
     * A new factory object is created on each call. The string match is case-sensitive, so "cae0"
     * is rejected with IllegalArgumentException, and a null protocol throws NullPointerException
     * from the String switch.
     */
    public static DppPacketFactory getFactory(String protocol) {
        switch (protocol) {
            case "CAE0":
                return new Cae0DppPacketFactory();
            default:
                throw new IllegalArgumentException("Unknown protocol " + protocol);
        }
    }
    
    /**
     * Abstract, so each protocol defines its own header length; callers should use this value
     * rather than the DppRequest.HEADER_SIZE constant.
     */
    public abstract int getHeaderSize();

    public abstract DppRequest createGlobalAutoTriggerSetRequest(boolean enable);

    public abstract DppRequest createGlobalAutoTriggerGetRequest();

    /**
     * Takes the same argument list as createAddBoardRequest and differs only in the request it
     * builds.
     */
    public abstract DppRequest createCheckBoardRequest(short boardModel, short connectionType, int connectionArg, short linkNumber, int crateId, String description);

    public abstract DppRequest createAddBoardRequest(short boardModel, short connectionType, int connectionArg, short linkNumber, int crateId, String description);

    public abstract DppRequest createGetBoardInfoRequest(int boardId);

    public abstract DppRequest createAcquisitionStartRequest(int boardId, int[] channels, boolean complete);
    
    public abstract DppRequest createAcquisitionStartRequest(int boardId, boolean complete);
    
    public abstract DppRequest createAcquisitionStartRequest(boolean complete);
    
    public abstract DppRequest createAcquisitionStartRequest();
    
    public abstract DppRequest createStartOfflineRunRequest(boolean complete);

    public abstract DppRequest createAcquisitionStopRequest(int boardId, int[] channels);
    
    public abstract DppRequest createAcquisitionStopRequest(int boardId);
    
    public abstract DppRequest createAcquisitionStopRequest();

    public abstract DppRequest createFreeGetValueRequest(int type1, String boardConnectionStr);

    public abstract DppRequest createGetParameterRequest(int boardId, int channel, int parameter);
    
    public abstract DppRequest createGetParameterRequest(int boardId, int parameter);

    public abstract DppRequest createGetParameterInfoRequest(int boardId, int channel, int parameter);
    
    public abstract DppRequest createGetParameterInfoRequest(int boardId, int parameter);

    public abstract DppRequest createFreeSetValueRequest(int boardId, String name, String value);

    public abstract DppRequest createSetParameterRequest(int boardId, int channel, int parameter, double value);
    
    public abstract DppRequest createSetParameterRequest(int boardId, int parameter, double value);

    public abstract DppRequest createAutocalibrationStartRequest(int boardId, int[] channels);

    public abstract DppRequest createAutocalibrationStopRequest(int boardId, int[] channels);
    
    public abstract DppRequest createGetAutocalibrationStatusRequest();
    
    public abstract DppRequest createDisconnectAllBoardsRequest();

    public abstract DppRequest createDisconnectClientRequest();

    public abstract DppRequest createSaveRunRequest(String runName);
    
    public abstract DppRequest createLoadRunRequest(String runName);
    
    public abstract DppRequest createDcOffsetCalibrationSetup(int boardId, boolean complete);
    
    /**
     * Unlike its neighbours this method has a body, so subclasses need not override it; when they
     * do not, calls throw UnsupportedOperationException.
     */
    public DppRequest createDcOffsetCalibrationSetup() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public abstract DppRequest createGetBoardStatusRequest(int boardId);
    
    public abstract DppRequest createGetBoardStatisticsRequest(int boardId);
    
    public abstract DppRequest createQuitRequest();
    
    public abstract DppRequest createGetServerDefinitionsRequest();
    
    public abstract DppRequest createGetLibraryDefinitionsRequest();

    public abstract DppRequest createDataSortingRequest(boolean enable);

    /**
     * The header and the payload each accept three input forms: a ByteBuffer, a whole array, or an
     * array slice given by a start position and a length.
     */
    public abstract DppHeader createHeader(ByteBuffer buffer);
    
    public abstract DppHeader createHeader(byte[] buffer);
    
    public abstract DppHeader createHeader(byte[] buffer, int position, int length);

    public abstract DppPayload createPayload(ByteBuffer buffer);
    
    public abstract DppPayload createPayload(byte[] buffer);
    
    public abstract DppPayload createPayload(byte[] buffer, int position, int length);

}
