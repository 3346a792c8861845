/*
 * Byte transport used by DppClient: open, close, send, and receive a requested amount of bytes,
 * each with a variant taking a timeout.
 */
package it.caen.spectroscopy;

public interface IOBuffer extends AutoCloseable {
    boolean isOpen();
    void open() throws Exception;
    void open(int timeout) throws Exception;
    @Override
    void close() throws Exception;
    void send(byte[] data) throws Exception;
    void send(byte[] data, int timeout) throws Exception;
    byte[] receive(int amount) throws Exception;
    byte[] receive(int amount, int timeout) throws Exception;
}
