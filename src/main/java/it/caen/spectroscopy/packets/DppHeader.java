/*
 * Read-only view of a packet header's fields and raw bytes.
 */
package it.caen.spectroscopy.packets;

public interface DppHeader {
    
    short getProtocolTag();
    
    int getPacketSize();
    
    int getCommandCode();
    
    int getParameterCount();

    byte[] getBytes();
}
