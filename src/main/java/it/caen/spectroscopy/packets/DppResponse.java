/*
 * Immutable holder that pairs a sent request with the header and payload decoded from its reply.
 * The size and parameter-count getters read the header, and every typed getter forwards to the
 * payload. Whatever decoding and position handling the payload applies therefore applies here too.
 * The constructor checks nothing, so a null header or payload causes a NullPointerException only
 * when one of its forwarding getters is called.
 */
package it.caen.spectroscopy.packets;

public class DppResponse {

    private final DppRequest request;
    private final DppHeader header;
    private final DppPayload payload;

    public DppResponse(DppRequest request, DppHeader header, DppPayload payload) {
        this.request = request;
        this.header = header;
        this.payload = payload;
    }

    public DppRequest getRequest() {
        return request;
    }

    public DppHeader getHeader() {
        return header;
    }

    public DppPayload getPayload() {
        return payload;
    }
    
    /**
     * Reads straight from the header and does not measure the payload.
     */
    public int getPacketSize() {
        return header.getPacketSize();
    }
    
    public int getParameterCount() {
        return header.getParameterCount();
    }
    
    /**
     * Each scalar and array getter below does one payload call and adds no conversion or checking
     * of its own.
     */
    public boolean getBoolean() {
        return payload.getBoolean();
    }
    
    public byte getByte() {
        return payload.getByte();
    }
    
    public short getShort() {
        return payload.getShort();
    }
    
    public int getInt() {
        return payload.getInt();
    }
    
    public long getLong() {
        return payload.getLong();
    }
    
    public double getDouble() {
        return payload.getDouble();
    }
    
    public String getString() {
        return payload.getString();
    }
    
    public boolean[] getBooleanArray() {
        return payload.getBooleanArray();
    }
    
    public byte[] getByteArray() {
        return payload.getByteArray();
    }
    
    public short[] getShortArray() {
        return payload.getShortArray();
    }
    
    public int[] getIntegerArray() {
        return payload.getIntegerArray();
    }
    
    public long[] getLongArray() {
        return payload.getLongArray();
    }
    
    public double[] getDoubleArray() {
        return payload.getDoubleArray();
    }
    
    
}
