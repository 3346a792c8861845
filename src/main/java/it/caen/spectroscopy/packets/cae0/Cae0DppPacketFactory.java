/*
 * Builds the request objects a client sends for each server command, and creates the header and
 * payload readers for received bytes. Every request starts from createDefaultRequest, which wraps
 * a DppRequestCode in a Cae0DppRequest. It is then filled with typed values through chained add
 * calls, and the order of those calls is the order the values appear on the wire. Overloads with
 * fewer arguments forward to the fuller form. They pass -1 as the board index, an empty or null
 * channel list that selects all channels, or -1 as a channel index, which leaves the channel field
 * out.
 */
package it.caen.spectroscopy.packets.cae0;

import it.caen.spectroscopy.packets.DppHeader;
import it.caen.spectroscopy.packets.DppPacketFactory;
import it.caen.spectroscopy.packets.DppPayload;
import it.caen.spectroscopy.packets.DppRequest;
import it.caen.spectroscopy.packets.DppRequestCode;

import java.nio.ByteBuffer;

/**
 *  Helper class that will help you know what request methods you can call into a spectroscopy
 *  DPP Connection object. Most of the the work will be done by calling one of the
 *  createXXXXXYYYYYYRequest() calls.
 *  
 *  If you need to build your own request, you should have a look into the source code for 
 *  createXXXXXYYYYYYRequest() implementations
 *  
 */
public class Cae0DppPacketFactory extends DppPacketFactory {

  
  /**
   * Reports the fixed 10-byte request header of Cae0DppRequest (tag, total size, command, element
   * count), so callers can split a received packet into header and payload.
   */
  @Override
  public int getHeaderSize(){
    return Cae0DppRequest.HEADER_SIZE;
  }
    
  /**
   * Every create method starts here; the returned request has no elements yet and carries the
   * numeric code of the given DppRequestCode.
   */
  private DppRequest createDefaultRequest(DppRequestCode command){
    return new Cae0DppRequest(command.getCode());
  }

  @Override
  public DppRequest createGlobalAutoTriggerSetRequest(boolean on){
    return createDefaultRequest(DppRequestCode.GLOBAL_TRG_AUTOMODE_SET).add(on);
  }
 
  @Override
  public DppRequest createGlobalAutoTriggerGetRequest(){
    return createDefaultRequest(DppRequestCode.GLOBAL_TRG_AUTOMODE_GET);
  }
  
  @Override
  public DppRequest createCheckBoardRequest( short type, short link, int pid, short node, int vmeAddress, String ipAddress){
    // Fields are written in this fixed order as typed elements: two shorts, an int, a short, an
    // int, then the address as one byte per character. createAddBoardRequest uses the same layout
    // under a different command.
    return createDefaultRequest(DppRequestCode.BOARD_CHECK)
        .add(type)
        .add(link)
        .add(pid)
        .add(node)
        .add(vmeAddress)
        .add(ipAddress);
  }

  @Override
  public DppRequest createAddBoardRequest(short type, short link, int pid, short node, int vmeAddress, String ipAddress){
    return createDefaultRequest(DppRequestCode.BOARD_ADD)
        .add(type)
        .add(link)
        .add(pid)
        .add(node)
        .add(vmeAddress)
        .add(ipAddress);
  }
  
  @Override
  public DppRequest createGetBoardInfoRequest(int boardIndex){
    return createDefaultRequest(DppRequestCode.BOARD_INFO_GET)
        .add(boardIndex);
  }
  
  @Override
  public DppRequest createAcquisitionStartRequest(int boardIndex, int[] activeChannels, boolean sync){
    DppRequest p;
    int channels;
    
    p= createDefaultRequest(DppRequestCode.CHANNEL_ACQ_START);

    // A null or empty channel list selects all channels by setting every bit of the mask.
    if( (activeChannels == null) || (activeChannels.length == 0) ) {
      channels= 0xFFFFFFFF;
    } else {
      channels= 0x0;
      for( int i=0; i < activeChannels.length; i++) {
        // Each listed index sets one bit, so {0, 3} gives 0b1001 = 9, and duplicates set the same
        // bit once. Java uses only the low five bits of an int shift distance, so index 32 sets
        // bit 0 and -1 sets bit 31.
        channels |= (0x1 << activeChannels[i]);
      }
    }
    // Element order is board index, channel mask, sync flag, then a second flag that is false here
    // and that carries the realtime choice in createStartOfflineRunRequest.
    p.add(boardIndex);
    p.add(channels);
    p.add(sync);
    p.add(false);
    return p;
  }

  @Override
  public DppRequest createAcquisitionStartRequest(int boardIndex, boolean sync) {
    // An empty channel array selects all channels.
    return createAcquisitionStartRequest(boardIndex, new int[0], sync);
  }  

  @Override
  public DppRequest createAcquisitionStartRequest(boolean sync) {
    // Board index -1 is sent unchanged together with the all-channels mask.
    return createAcquisitionStartRequest(-1, new int[0], sync);
  }

  @Override
  public DppRequest createAcquisitionStartRequest() {
    // Defaults to sync = true.
    return createAcquisitionStartRequest(true);
  }

  @Override
  public DppRequest createStartOfflineRunRequest(boolean realtime){
      DppRequest p;
      // Reuses the acquisition-start command and its four-element layout. 0xFFFFFFFF is the int
      // -1, so the board field equals the -1 sent by the no-board overloads, and the mask selects
      // all channels.
      p= createDefaultRequest(DppRequestCode.CHANNEL_ACQ_START);
      p.add(0xFFFFFFFF);
      p.add(0xFFFFFFFF);
      p.add(false);
      p.add(realtime);
      return p;
  }
  
  @Override
  public DppRequest createAcquisitionStopRequest(int boardIndex, int[] activeChannels){
    DppRequest p;
    int channels;
    
    p= createDefaultRequest(DppRequestCode.CHANNEL_ACQ_STOP);

    // Same mask rule as acquisition start: a null or empty list sets all 32 bits.
    if( (activeChannels == null) || (activeChannels.length == 0) ) {
      channels= 0xFFFFFFFF;
    } else {
      channels= 0x0;
      for( int i=0; i < activeChannels.length; i++) {
        channels |= (0x1 << activeChannels[i]);
      }
    }
    // Only the board index and the mask are sent; unlike the start request, there are no flags.
    p.add(boardIndex);
    p.add(channels);

    return p;
  }

  @Override
  public DppRequest createAcquisitionStopRequest(int boardIndex) {
    // null selects all channels.
    return createAcquisitionStopRequest(boardIndex, null);
  }

  @Override
  public DppRequest createAcquisitionStopRequest() {
    // Board index -1 with all channels.
    return createAcquisitionStopRequest(-1);
  }


  @Override
  public DppRequest createFreeGetValueRequest( int boardIndex, String path){
    DppRequest p= createDefaultRequest(DppRequestCode.VALUE_FREE_GET)
        .add(boardIndex)
        .add(path)
        ;
    return p;
  }
  
  @Override
  public DppRequest createGetParameterRequest( int boardIndex, int channelIndex, int parameterIndex){

    // Wire order is board, parameter, then the optional channel, so the channel comes after the
    // parameter index even though it precedes it in the argument list.
    DppRequest p= createDefaultRequest(DppRequestCode.PARAMETER_GET)
        .add(boardIndex)
        .add(parameterIndex)
        ;

    // A negative channel index omits the channel element entirely, producing a two-element
    // request; the two-argument overload passes -1 for this.
    if(channelIndex >= 0){
      p.add(channelIndex);
    }
    
    return p;
  }

  @Override
  public DppRequest createGetParameterRequest( int boardIndex, int parameterIndex) {
    return createGetParameterRequest(boardIndex, -1, parameterIndex);
  }
  
  @Override
  public DppRequest createGetParameterInfoRequest( int boardIndex, int channelIndex, int parameterIndex){

    // Same layout and channel rule as createGetParameterRequest.
    DppRequest p= createDefaultRequest(DppRequestCode.PARAMETER_INFO_GET)
        .add(boardIndex)
        .add(parameterIndex)
        ;

    if(channelIndex >= 0){
      p.add(channelIndex);
    }
    
    return p;
  }

  @Override
  public DppRequest createGetParameterInfoRequest( int boardIndex, int parameterIndex) {
    return createGetParameterInfoRequest(boardIndex, -1, parameterIndex);
  }

  @Override
  public DppRequest createFreeSetValueRequest( int boardIndex, String path, String value){
    DppRequest p= createDefaultRequest(DppRequestCode.VALUE_FREE_SET)
        .add(boardIndex)
        .add(path)
        .add(value)
        ;
    return p;
  }

  @Override
  public DppRequest createSetParameterRequest( int boardIndex, int channelIndex, int parameterIndex, double value){
    DppRequest p= createDefaultRequest(DppRequestCode.PARAMETER_SET)
      .add(boardIndex)
      .add(parameterIndex)
      ;
  
    if(channelIndex >= 0){
      p.add(channelIndex);
    }
    // The value goes last, after the optional channel, and Cae0DppRequest serializes it as three
    // elements: mantissa, exponent and classification.
    p.add(value);

    return p;  
  }

  @Override
  public DppRequest createSetParameterRequest( int boardIndex, int parameterIndex, double value){
    return createSetParameterRequest(boardIndex, -1, parameterIndex, value);
  }

  @Override
  public DppRequest createAutocalibrationStartRequest(int boardIndex, int[] activeChannels ){
    
    DppRequest p= createDefaultRequest(DppRequestCode.PARAMETER_AUTOCALIB_START);

    int channels;
    // Same channel-mask rule as acquisition start, but with only board and mask sent.
    if(activeChannels == null || activeChannels.length==0 ) {
      channels= 0xFFFFFFFF;
    } else {
      channels= 0x0;
      for(int i=0; i < activeChannels.length; i++){
        channels |= ( 0x1 << activeChannels[i]);
      }
    }
  
    p.add(boardIndex);
    p.add(channels);
  
    return p;
  }

  @Override
  public DppRequest createAutocalibrationStopRequest(int boardIndex, int[] activeChannels) {
    
    DppRequest p= createDefaultRequest(DppRequestCode.PARAMETER_AUTOCALIB_STOP);

    int channels;
    if(activeChannels == null || activeChannels.length==0 ) {
      channels= 0xFFFFFFFF;
    } else {
      channels= 0x0;
      for(int i=0; i < activeChannels.length; i++){
        channels |= ( 0x1 << activeChannels[i]);
      }
    }
  
    p.add(boardIndex);
    p.add(channels);
  
    return p;
  }

  @Override
  public DppRequest createGetAutocalibrationStatusRequest() {
    return createDefaultRequest(DppRequestCode.PARAMETER_AUTOCALIB_STATUS_GET);
  }

  @Override
  public DppRequest createDisconnectAllBoardsRequest() {
    return createDefaultRequest(DppRequestCode.BOARD_DISCONNECT_ALL);
  }

  @Override
  public DppRequest createDisconnectClientRequest() {
    return createDefaultRequest(DppRequestCode.CLIENT_DISCONNECT);
  }

  @Override
  public DppRequest createSaveRunRequest(String filename) {
    DppRequest p= createDefaultRequest(DppRequestCode.GLOBAL_RUN_SAVE);
    // A null or empty name sends only a false flag; otherwise a true flag is followed by the name,
    // so the element count is 1 or 2.
    if(filename==null || filename.isEmpty() ){
      p.add(false);
    } else {
      p.add(true);
      p.add(filename);
    }
    return p;
  }

  @Override
  public DppRequest createLoadRunRequest(String filename) {
    // Unlike createSaveRunRequest, the file name is added with no leading flag.
    DppRequest p= createDefaultRequest(DppRequestCode.GLOBAL_RUN_LOAD).add(filename);
    return p;
  }
 
  @Override
  public DppRequest createQuitRequest(){
    return createDefaultRequest(DppRequestCode.GLOBAL_QUIT);
  }

  @Override
  public DppRequest createGetServerDefinitionsRequest(){
    return createDefaultRequest(DppRequestCode.SERVER_DEFINITIONS_GET);
  }
  
  @Override
  public DppRequest createGetLibraryDefinitionsRequest(){
    return createDefaultRequest(DppRequestCode.LIBRARY_DEFINITIONS_GET);
  }

  @Override
  public DppRequest createDcOffsetCalibrationSetup(int boardIndex, boolean groups) {
    // Elements are the board index, then the groups flag.
    DppRequest p= createDefaultRequest(DppRequestCode.DC_OFFSET_CALIBRATION);
    p.add(boardIndex);
    p.add(groups);
    return p;
  }

  @Override
  public DppRequest createGetBoardStatusRequest(int boardIndex) {
    DppRequest p= createDefaultRequest(DppRequestCode.BOARD_STATUS_GET);
    p.add(boardIndex);
    return p;
  }

  @Override
  public DppRequest createGetBoardStatisticsRequest(int boardIndex) {
    DppRequest p= createDefaultRequest(DppRequestCode.BOARD_STAT_GET);
    p.add(boardIndex);
    return p;
  }

  @Override
  public DppRequest createDataSortingRequest(boolean on){
    DppRequest p= createDefaultRequest(DppRequestCode.DATA_SORTING);
    p.add(on);
    return p;
  }

  
  @Override
  public DppHeader createHeader(ByteBuffer buffer){
    return new Cae0DppHeader(buffer);
  }

  @Override
  public DppHeader createHeader(byte[] buffer){
    return new Cae0DppHeader(buffer);
  }

  @Override
  public DppHeader createHeader(byte[] buf, int offset, int length){
    return new Cae0DppHeader(buf, offset, length);
  }

  /**
   * The payload keeps the given buffer and reads from its current position; every read advances
   * it.
   */
  @Override
  public DppPayload createPayload(ByteBuffer bb){
    return new Cae0DppPayload(bb);
  }

  @Override
  public DppPayload createPayload(byte[] buffer){
    return new Cae0DppPayload(buffer);
  }

  @Override
  public DppPayload createPayload(byte[] buffer, int offset, int length){
    return new Cae0DppPayload(buffer, offset, length);
  }

}
