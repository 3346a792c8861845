/*
 * Collects typed values for one command and serializes them into the binary request format. The
 * add calls append boxed values to a list and return the same request for chaining. getBytes first
 * sums the exact size through getPayloadSize and allocates one buffer. It then writes the header
 * described below, followed by each value as a type code, a count and its data. getPayloadSize and
 * getBytes must agree on every type's size, since the buffer is sized by one and filled by the
 * other.
 */
package it.caen.spectroscopy.packets.cae0;

import it.caen.spectroscopy.packets.DppRequest;
import it.caen.spectroscopy.packets.DppRequestCode;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * This class hides the serialization of the data from the API users.
 * The 'packing' of the data needs to be corresponding/consitent with the 'parsing'
 * of the payload information on the server side.
 * Otherwise communaction breaks apart.
 * 
 *
 */
public class Cae0DppRequest implements DppRequest {
  
  private static final short PROTOCOL_TAG= (short)0xCAE0;
  /**
   * 2-byte tag + 4-byte size + 2-byte command + 2-byte element count.
   */
  public static final int HEADER_SIZE= 10;
  /**
   * Per-element prefix: a 16-bit type code plus a 16-bit count.
   */
  public static final int PARAMETER_HEADER = 4;

  private final int commandCode;
  /**
   * Values in call order, which is also their order on the wire.
   */
  private final List<Object> parameters = new ArrayList<>();

  public Cae0DppRequest(DppRequestCode code) {
    this(code.getCode());
  }
  
  public Cae0DppRequest(int commandCode){
    this.commandCode=commandCode;
  }

  /*
   * Packet layout:
   *
   * [0..1] protocol_tag : [16 bits]
   * [2..5] packetSize   : [32 bits] total packet information size, header included
   * [6..7] CommandID    : [16 bits] cmd code
   * [8..9] nParams      : [16 bits] number of elements in the payload
   *
   * Payload: each element is a [16 bits] type descriptor, a [16 bits] count
   * and the data itself.
   */
  
  /* (non-Javadoc)
   * @see it.caen.spectroscopy.packets.DppRequest#getCommandCode()
   */
  @Override
  public int getCommandCode() {
    return commandCode;
  }

  private void serializeDouble(ByteBuffer bb, double value){
  
    byte classification;
    short exponent;
    long  mantissa;

    // Splits the value into a 60-bit fixed-point mantissa, a binary exponent and a classification,
    // the three parts that Cae0DppPayload.ldexp recombines.
    if(Double.isFinite(value)){

      if (value == 0.0){
        classification=0x0;
        exponent=0x0;
        mantissa= 0x1;
      } else {

        // Values below Double.MIN_NORMAL in magnitude are marked 4 and normal values 3; the
        // decoder treats both the same way.
        classification=(byte)((StrictMath.abs(value)<Double.MIN_NORMAL)?0x04:0x03);
      
        // Adding 1 to the unbiased exponent puts |value| / 2^exponent in [0.5, 1), so scaling by
        // 2^60 keeps the mantissa within a long. Example: 1.0 has exponent 0, so it is sent with
        // exponent 1 and mantissa 0.5 * 2^60 = 2^59.
        exponent= (short)(StrictMath.getExponent(value)+1);
        mantissa= (long)( value * StrictMath.pow( 2.0 , -exponent) * (1L << 60));

      }

    } else if(Double.isNaN(value)){ // NaN
      classification= 0x2;
      exponent= (short)0x0;
      mantissa= 0x1;
    } else { // +/- inf
      classification=0x1;
      exponent= (short)0;
      // Only the mantissa's sign matters for infinity, because the decoder copies that sign onto
      // the result.
      mantissa= value<0.0 ? -1 : 1;
    }
 
    // Three elements with count 1: a long mantissa under type 0x07, a short exponent under 0x02
    // and a byte classification under 0x00, 23 bytes in all.
    bb.putShort((short)0x07);
    bb.putShort((short)0x01);
    bb.putLong(mantissa);
    bb.putShort((short)0x02);
    bb.putShort((short)0x01);
    bb.putShort(exponent);
    bb.putShort((short)0x00);
    bb.putShort((short)0x01);
    bb.put(classification);
  }
  
  /* (non-Javadoc)
   * @see it.caen.spectroscopy.packets.DppRequest#getBytes()
   */
  @Override
  public byte[] getBytes() {

    // Sizing and writing use the same snapshot of the list.
    List<Object> list = new ArrayList<>(parameters);
    final int payloadSize= getPayloadSize( list );
    // Example: a request with a single int has a payload of 4 + 4 = 8 bytes and a total of 18.
    final ByteBuffer bb = ByteBuffer.allocate(payloadSize + Cae0DppRequest.HEADER_SIZE);

    bb.putShort(getProtocolTag());
    // The size field includes the header.
    bb.putInt(payloadSize+ Cae0DppRequest.HEADER_SIZE);
    // The command code and the element count keep only their low 16 bits. A double adds one to the
    // count even though it writes three elements.
    bb.putShort( (short)(getCommandCode() & 0xFFFF) );
    bb.putShort( (short)(parameters.size() & 0xFFFF) );

    for( Object obj : list ){

      if(obj instanceof Boolean ){
        bb.putShort((short)0x00);
        bb.putShort((short)0x01);
        // Booleans share the byte type code and are sent as 1 or 0.
        if( (Boolean) obj ) bb.put((byte)0x1); else bb.put((byte)0x00);
      } else if(obj instanceof Byte ){
        bb.putShort((short)0x00);
        bb.putShort((short)0x01);
        bb.put( (Byte) obj );
      } else if(obj instanceof Short ){
        bb.putShort((short)0x02);
        bb.putShort((short)0x01);
        bb.putShort( (Short) obj );
      } else if(obj instanceof Integer ){
        bb.putShort((short)0x04);
        bb.putShort((short)0x01);
        bb.putInt( (Integer) obj );
      } else if(obj instanceof Long ){
        bb.putShort((short)0x06);
        bb.putShort((short)0x01);
        bb.putLong( (Long) obj);
      } else if(obj instanceof Double ){
        serializeDouble(bb, (Double) obj);
      } else if(obj instanceof String ){
        String str = (String) obj;
        // Each char is cut to its low 8 bits. The count is the char count, which getPayloadSize
        // also uses, so the buffer fits exactly.
        char[] arr= str.toCharArray();
        bb.putShort((short)0x00);
        bb.putShort((short)arr.length);
        for(int i=0; i<arr.length; i++) bb.put((byte)arr[i]);
      }
      
    }
    
    return bb.array();

  }

  /* (non-Javadoc)
   * @see it.caen.spectroscopy.packets.DppRequest#add(boolean)
   */
  @Override
  public Cae0DppRequest add(boolean b) {
    parameters.add(b);
    return this;
  }

  /* (non-Javadoc)
   * @see it.caen.spectroscopy.packets.DppRequest#add(byte)
   */
  @Override
  public Cae0DppRequest add(byte b) {
    parameters.add(b);
    return this;
  }
  
  /* (non-Javadoc)
   * @see it.caen.spectroscopy.packets.DppRequest#add(short)
   */
  @Override
  public Cae0DppRequest add(short s) {
    parameters.add( s);
    return this;
  }

  /* (non-Javadoc)
   * @see it.caen.spectroscopy.packets.DppRequest#add(int)
   */
  @Override
  public Cae0DppRequest add(int i) {
    parameters.add(i);
    return this;
  }

  /* (non-Javadoc)
   * @see it.caen.spectroscopy.packets.DppRequest#add(long)
   */
  @Override
  public Cae0DppRequest add(long l) {
    parameters.add(l);
    return this;
  }

  /* (non-Javadoc)
   * @see it.caen.spectroscopy.packets.DppRequest#add(double)
   */
  @Override
  public Cae0DppRequest add(double s) {
    parameters.add(s);
    return this;
  }

  /* (non-Javadoc)
   * @see it.caen.spectroscopy.packets.DppRequest#add(java.lang.String)
   */
  @Override
  public Cae0DppRequest add(String s) {
    parameters.add(s);
    return this;
  }

  
  /**
   * Must give the same byte total that getBytes writes for each type; values of any other type add
   * nothing here and are also skipped by getBytes.
   */
  private int getPayloadSize(List list){
    int payloadSize=0;
  
    for( Object obj : list ){

      if(obj instanceof Byte || obj instanceof Boolean ){
        payloadSize+= PARAMETER_HEADER + Byte.BYTES;
      } else if(obj instanceof Short ){
        payloadSize+= PARAMETER_HEADER + Short.BYTES;
      } else if(obj instanceof Integer ){
        payloadSize+= PARAMETER_HEADER + Integer.BYTES;
      } else if(obj instanceof Long ){
        payloadSize+= PARAMETER_HEADER + Long.BYTES;
      } else if(obj instanceof Double ){
        // A double costs 12 + 6 + 5 = 23 bytes.
        payloadSize+= PARAMETER_HEADER + Long.BYTES;   // mantissa
        payloadSize+= PARAMETER_HEADER + Short.BYTES;  // exponent
        payloadSize+= PARAMETER_HEADER + Byte.BYTES;   // classification
      } else if(obj instanceof String ){
        String str = (String) obj;
        payloadSize+= PARAMETER_HEADER + str.toCharArray().length;
      }
      
    }
    
    return payloadSize;
  }

  @Override
  public short getProtocolTag() {
    return PROTOCOL_TAG;
  }

}
