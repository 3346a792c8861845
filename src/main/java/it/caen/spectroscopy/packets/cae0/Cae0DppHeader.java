package it.caen.spectroscopy.packets.cae0;

import it.caen.spectroscopy.packets.DppHeader;

import java.nio.ByteBuffer;

/**
 * This class provides 'pasring' functionality for the low level buffer given to/from a Cae0DppConnection. The ByteBuffer
 * is given to the constructor, and the getter methods will pull the correct bytes of information from the the buffer.
 * This avoids coping of potentiallly large ammount of data.
 *
 *
 */
public class Cae0DppHeader implements DppHeader {

  /**
   * Absolute reads keep position and use the buffer's byte order, big-endian when wrapped here.
   */
  private static final int PROTOCOL_OFFSET = 0;
  private static final int PACKET_SIZE_OFFSET = 2;
  private static final int COMMAND_OFFSET = 6;
  private static final int PARAMETER_COUNT_OFFSET = 8;
  
  private final ByteBuffer bb;

  
  public Cae0DppHeader(ByteBuffer bb){
    this.bb=bb;
  }
  public Cae0DppHeader(byte[] buffer){
    this(ByteBuffer.wrap(buffer));
  }
  
  public Cae0DppHeader(byte[] buffer, int offset, int length){
    // slice() makes index 0 the header start, so the absolute offsets below read from offset, not
    // the array's first byte.
    this(ByteBuffer.wrap(buffer, offset, length).slice());
  }
  
  /*
   * Header layout:
   *
   * [0..1] protocol_tag : [16 bits]
   * [2..5] packetSize   : [32 bits] total packet information size
   * [6..7] CommandID    : [16 bits] cmd code
   * [8..9] nParams      : [16 bits] number of elements in the payload, plus one;
   *                       getParameterCount() leaves the extra element out.
   */
  
  public short getProtocolTag() {
    return bb.getShort(PROTOCOL_OFFSET);
  }


  /* (non-Javadoc)
   * @see it.caen.spectroscopy.packets.DppHeader#getPacketSize()
   */
  @Override
  public int getPacketSize(){
    return bb.getInt(PACKET_SIZE_OFFSET);
  }
  
  public int getCommandCode(){
    // The short is sign-extended, so codes above 0x7FFF come back negative.
    return bb.getShort(COMMAND_OFFSET);
  }

  public int getParameterCount() {
    // A stored count of 0 yields -1.
    return ( bb.getShort(PARAMETER_COUNT_OFFSET) - 1);
  }

  @Override
  public byte[] getBytes() {
    // Returns the whole backing array, including bytes before a slicing constructor's offset.
    return bb.array();
  }
}
