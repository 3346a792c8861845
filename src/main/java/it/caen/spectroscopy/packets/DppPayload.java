/*
 * Typed view of a packet payload: its type and count tags, raw bytes, and accessors that decode
 * the data as one scalar, a string or an array.
 */
package it.caen.spectroscopy.packets;

public interface DppPayload {

    short getType();

    short getCount();

    byte[] getData(int size);

    byte[] getBytes();

    boolean getBoolean();

    byte getByte();

    short getShort();

    int getInt();

    long getLong();

    double getDouble();

    String getString();

    boolean[] getBooleanArray();

    byte[] getByteArray();

    short[] getShortArray();

    int[] getIntegerArray();

    long[] getLongArray();

    double[] getDoubleArray();
}
