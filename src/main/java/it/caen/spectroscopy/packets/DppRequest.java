/*
 * Request packet built by chaining add calls, each of which appends a value and returns a
 * DppRequest for the next call.
 */
package it.caen.spectroscopy.packets;

public interface DppRequest {
    
    /**
     * A field in an interface is implicitly public, static and final; its value is ten.
     */
    static final int HEADER_SIZE = 10;

    int getCommandCode();

    byte[] getBytes();

    DppRequest add(boolean value);
    
    DppRequest add(byte value);
    
    DppRequest add(short value);
    
    DppRequest add(int value);
    
    DppRequest add(long value);
    
    DppRequest add(double value);

    DppRequest add(String value);

    short getProtocolTag();

}
