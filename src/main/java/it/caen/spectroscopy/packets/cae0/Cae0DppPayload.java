/*
 * Reads typed elements in sequence from a server payload held in a ByteBuffer. Each element is a
 * 16-bit type code, a 16-bit count and count values. The array getters check the type code and
 * consume the whole element, while the scalar getters take the first value of one array. Every
 * read advances the buffer's shared position, so getters must be called in the order the elements
 * were written, and a value cannot be read twice.
 */
package it.caen.spectroscopy.packets.cae0;

import it.caen.spectroscopy.packets.DppPayload;

import java.nio.ByteBuffer;

public class Cae0DppPayload implements DppPayload{

  /**
   * Shared cursor for all getters; its position is the only state.
   */
  private final ByteBuffer bb;
  
  public Cae0DppPayload(ByteBuffer bb){
    this.bb=bb;
  }
  
  public Cae0DppPayload(byte[] buffer){
    this(ByteBuffer.wrap(buffer));
  }
  
  public Cae0DppPayload(byte[] buffer, int offset, int length){
    this(ByteBuffer.wrap(buffer, offset, length));
  }

  /**
   * getType and getCount read raw fields and advance the position; getData then takes n bytes, so
   * together they can walk an element by hand.
   */
  public short getType() {
    return bb.getShort();
  }

  public short getCount() {
    return bb.getShort();
  }

  public byte[] getData( int n){
    byte[] arr= new byte[n];
    bb.get(arr, 0, n);
    return arr;
  }

  @Override
  public byte[] getBytes() {
    // Returns the whole backing array, regardless of position, wrap offset or how much has been
    // read.
    return bb.array();
  }

  
  /* (non-Javadoc)
   * @see it.caen.spectroscopy.packets.DppPayload#getBoolean()
   */
  @Override
  public boolean getBoolean(){
    // Scalar getters consume a full element and keep value 0; extra values are dropped, and a
    // count of 0 throws ArrayIndexOutOfBoundsException.
    return getBooleanArray()[0]; 
  }

  /* (non-Javadoc)
   * @see it.caen.spectroscopy.packets.DppPayload#getByte()
   */
  @Override
  public byte getByte(){
    return getByteArray()[0]; 
  }

  /* (non-Javadoc)
   * @see it.caen.spectroscopy.packets.DppPayload#getShort()
   */
  @Override
  public short getShort(){
    return getShortArray()[0]; 
  }

  /* (non-Javadoc)
   * @see it.caen.spectroscopy.packets.DppPayload#getInt()
   */
  @Override
  public int getInt(){
    return getIntegerArray()[0];
  }

  /* (non-Javadoc)
   * @see it.caen.spectroscopy.packets.DppPayload#getLong()
   */
  @Override
  public long getLong(){
    return getLongArray()[0]; 
  }

  /* (non-Javadoc)
   * @see it.caen.spectroscopy.packets.DppPayload#getDouble()
   */
  @Override
  public double getDouble(){
    return getDoubleArray()[0];
  }

  @Override
  public String getString(){
    // Each byte becomes one char with no charset decoding, matching how Cae0DppRequest writes
    // strings one byte per char.
    byte[] arr= getByteArray();
    StringBuilder sb= new StringBuilder(arr.length);
    for(int i=0; i< arr.length; i++) sb.append((char)arr[i]);
    return sb.toString();
  }

  /* (non-Javadoc)
   * @see it.caen.spectroscopy.packets.DppPayload#getBooleanArray()
   */
  @Override
  public boolean[] getBooleanArray(){
    byte[] arr= getByteArray();
    boolean[] b= new boolean[arr.length];
    for(int i = 0 ; i < b.length; i++ ){
      b[i]= arr[i] != 0;
    }
    return b;
  }

  /* (non-Javadoc)
   * @see it.caen.spectroscopy.packets.DppPayload#getByteArray()
   */
  @Override
  public byte[] getByteArray(){
    // Type codes come in pairs per width: 0x00/0x01 bytes, 0x02/0x03 shorts, 0x04/0x05 ints,
    // 0x06/0x07 longs. Any other code throws after the type field has already been consumed.
    short type= bb.getShort();
    switch(type){
    case 0x00:
    case 0x01:
      short count = bb.getShort();
      // count is a signed short, so a count above 32767 is negative and the allocation throws
      // NegativeArraySizeException.
      byte[] arr = new byte[count];
      bb.get(arr, 0, count);
      return arr;
    default:
      throw new RuntimeException("Invalid Parameter type");
    }
  }

  /* (non-Javadoc)
   * @see it.caen.spectroscopy.packets.DppPayload#getShortArray()
   */
  @Override
  public short[] getShortArray(){
    short type= bb.getShort();
    switch(type){
    case 0x02:
    case 0x03:
      short count = bb.getShort();
      short[] arr = new short[count];
      for(int i=0; i<arr.length; i++) arr[i]= bb.getShort();
      return arr;
    default:
      throw new RuntimeException("Invalid Parameter type " + type);
    }
  }

  /* (non-Javadoc)
   * @see it.caen.spectroscopy.packets.DppPayload#getIntegerArray()
   */
  @Override
  public int[] getIntegerArray(){
    short type= bb.getShort();
    switch(type){
    case 0x04:
    case 0x05:
      short count = bb.getShort();
      int[] arr = new int[count];
      for(int i=0; i<arr.length; i++) arr[i]= bb.getInt();
      return arr;
    default:
      throw new RuntimeException("Invalid Parameter type");
    }
  }

  /* (non-Javadoc)
   * @see it.caen.spectroscopy.packets.DppPayload#getLongArray()
   */
  @Override
  public long[] getLongArray(){
    short type= bb.getShort();
    switch(type){
    case 0x06:
    case 0x07:
      short count = bb.getShort();
      long[] arr = new long[count];
      for(int i=0; i<arr.length; i++) arr[i]= bb.getLong();
      return arr;
    default:
      throw new RuntimeException("Invalid Parameter type");
    }
  }

  
  private double ldexp(long mantissa, short exponent, byte classification){
    // The mantissa is a fixed-point fraction with 60 fraction bits, and scalb then multiplies it
    // by 2^exponent. Example: mantissa 2^59 and exponent 1 give 0.5 * 2 = 1.0.
    double norm_fraction= mantissa * (1./(1L << 60));
    switch(classification){
    // Classifications 0, 1 and 2 ignore the exponent and use only the mantissa's sign, giving
    // zero, infinity or NaN.
    case 0: return StrictMath.copySign( 0.0, norm_fraction );
    case 1: return StrictMath.copySign( Double.POSITIVE_INFINITY, norm_fraction );
    case 2: return StrictMath.copySign( Double.NaN, norm_fraction );
    case 3:  
    case 4:   
            return StrictMath.scalb(norm_fraction, exponent);
    default: 
             throw new RuntimeException("Invalid double classification");
    }
  }
  
  /* (non-Javadoc)
   * @see it.caen.spectroscopy.packets.DppPayload#getDoubleArray()
   */
  @Override
  public double[] getDoubleArray(){
    // A double arrives as three consecutive elements, read in this order: longs for mantissas,
    // shorts for exponents, bytes for classifications. Index i of each array forms one value, and
    // the count comes from the mantissa array.
    long[] mantissa= getLongArray();
    short[] exponent= getShortArray();
    byte[] classification= getByteArray();
    int count= mantissa.length;
    double[] arr= new double[count];
    for(int i=0; i< arr.length; i++){
      arr[i]= ldexp(mantissa[i], exponent[i], classification[i]);
    }
    return arr;
  }
  
}
