/*
 * Manages one TCP connection by delegating every call to the current state object, which is either
 * the disconnected or the connected inner class. The disconnected state's open creates a socket
 * through a SocketChannel, connects it to the stored address and port within the timeout, and then
 * switches current to the connected state. The connected state's close closes the socket and
 * switches back. The two states share the outer fields tcpSocket and current. Callers must open
 * before send or receive, since the disconnected state throws on both. Timeouts are in
 * milliseconds, and TIMEOUT is used when none is given.
 */
package it.caen.spectroscopy;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;

public class IOBufferImpl implements IOBuffer {

    /**
     * Sixty seconds, in milliseconds, because both Socket.connect and setSoTimeout take
     * milliseconds; the overloads without a timeout argument pass this value.
     */
    private static final int TIMEOUT = 60000;

    private final IOBuffer disconnected;
    private final IOBuffer connected;
    /**
     * Only DisconnectedIoBuffer.open (after a successful connect) and ConnectedIoBuffer.close
     * (after the socket closes) reassign this field.
     */
    private IOBuffer current;
    /**
     * Replaced by a new socket on each successful or failed open attempt; after close it still
     * refers to the closed socket.
     */
    private Socket tcpSocket;
    private final String address;
    private final int port;

    public IOBufferImpl(
            String address,
            int port
    ) {
        this.address = address;
        this.port = port;

        this.disconnected = new DisconnectedIoBuffer();
        this.connected = new ConnectedIoBuffer();
        // Starting disconnected makes send and receive throw IllegalStateException until open
        // succeeds.
        this.current = this.disconnected;
    }

    @Override
    public synchronized boolean isOpen() {
        return current.isOpen();
    }

    @Override
    public synchronized void open() throws Exception {
        current.open();
    }

    @Override
    public synchronized void close() throws Exception {
        current.close();
    }

    @Override
    public void send(byte[] packet) throws Exception {
        current.send(packet);
    }

    @Override
    public byte[] receive(int size) throws Exception {
        return current.receive(size);
    }

    @Override
    public void open(int timeout) throws Exception {
        current.open(timeout);
    }

    @Override
    public void send(byte[] packet, int timeout) throws Exception {
        current.send(packet, timeout);
    }

    @Override
    public byte[] receive(int size, int timeout) throws Exception {
        return current.receive(size, timeout);
    }

    private class DisconnectedIoBuffer implements IOBuffer {
        @Override
        public boolean isOpen() {
            return false;
        }

        @Override
        public void open() throws Exception {
            open(TIMEOUT);
        }

        @Override
        public void open(int timeout) throws Exception {
            // SocketChannel.open returns a channel in blocking mode, which the socket's timed
            // connect below needs.
            SocketChannel channel = SocketChannel.open();
            tcpSocket = channel.socket();
            tcpSocket.connect(
                    new InetSocketAddress(address, port),
                    timeout
            );
            // The switch happens only after connect returns, so a connect that throws (for example
            // on timeout) leaves the object disconnected and open can be called again.
            current = connected;
        }

        /**
         * Closing while already disconnected does nothing, so repeated close calls are allowed.
         */
        @Override
        public void close() throws Exception {
        }

        @Override
        public void send(byte[] packet) throws Exception {
            throw new IllegalStateException();
        }

        @Override
        public byte[] receive(int size) throws Exception {
            throw new IllegalStateException();
        }

        @Override
        public void send(byte[] packet, int timeout) throws Exception {
            throw new IllegalStateException();
        }

        @Override
        public byte[] receive(int size, int timeout) throws Exception {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    private class ConnectedIoBuffer implements IOBuffer {
        @Override
        public void close() throws Exception {
            // If closing throws, the state stays connected because the switch below is not
            // reached.
            tcpSocket.close();
            current = disconnected;
        }

        @Override
        public boolean isOpen() {
            return tcpSocket.isConnected();
        }

        @Override
        public void open() throws Exception {
            // Open does not reconnect while connected; it only checks that the socket still
            // reports connected.
            if (!isOpen()) {
                throw new IllegalStateException();
            }
        }

        @Override
        public void open(int timeout) throws Exception {
            if (!isOpen()) {
                throw new IllegalStateException();
            }
        }

        @Override
        public void send(byte[] arr) throws Exception {
            send(arr, TIMEOUT);
        }

        @Override
        public void send(byte[] arr, int timeout) throws Exception {
            // The timeout is stored on the socket, so it stays in force for later reads until
            // another call changes it.
            tcpSocket.setSoTimeout(timeout);
            OutputStream os = tcpSocket.getOutputStream();
            os.write(arr);
            os.flush();
        }

        @Override
        public byte[] receive(int size, int timeout) throws Exception {
            int count;
            byte[] buffer = new byte[size];
            int bytes = 0;
            tcpSocket.setSoTimeout(timeout);
            InputStream is = tcpSocket.getInputStream();
            // A single read can return fewer bytes than asked, so the loop keeps reading into the
            // remaining space until size bytes arrive or read returns -1 at end of stream. For
            // example, with size 10 and reads of 4 and then 6, bytes reaches 10 and the loop ends.
            // A read that waits past the timeout throws SocketTimeoutException out of this method.
            // When size is 0, the loop is skipped and an empty array comes back.
            while (size > bytes && (count = is.read(buffer, bytes, size - bytes)) >= 0) {
                bytes += count;
            }
            // A short count can only mean end of stream. For example, 4 bytes followed by -1
            // leaves bytes at 4, below 10, so the method throws EOFException.
            if (bytes < size) {
                throw new EOFException("Connection closed by the server");
            }
            return buffer;
        }

        @Override
        public byte[] receive(int size) throws Exception {
            return receive(size, TIMEOUT);
        }
    }

}
