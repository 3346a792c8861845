package it.caen.spectroscopy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.caen.spectroscopy.packets.DppHeader;
import it.caen.spectroscopy.packets.DppPacketFactory;
import it.caen.spectroscopy.packets.DppPayload;
import it.caen.spectroscopy.packets.DppRequestCode;
import it.caen.spectroscopy.packets.cae0.Cae0DppRequest;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * A board status request and its reply go through DppClient and the cae0 packets.
 */
class DppClientTest {

    /** In-memory connection: records what is sent and answers with a prepared reply. */
    private static class ReplyBuffer implements IOBuffer {
        final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        final ByteBuffer reply;

        ReplyBuffer(byte[] reply) {
            this.reply = ByteBuffer.wrap(reply);
        }

        public boolean isOpen() { return true; }
        public void open() { }
        public void open(int timeout) { }
        public void close() { }
        public void send(byte[] data) { sent.writeBytes(data); }
        public void send(byte[] data, int timeout) { send(data); }
        public byte[] receive(int amount) {
            byte[] data = new byte[amount];
            reply.get(data);
            return data;
        }
        public byte[] receive(int amount, int timeout) { return receive(amount); }
    }

    @Test
    void boardStatusRoundTrip() throws Exception {
        byte[] reply = new Cae0DppRequest(DppRequestCode.BOARD_STATUS_GET)
                .add((short) 0).add(true).add(0).add(BoardThreadErrorCode.PLLlockloss.getCode()).getBytes();
        ReplyBuffer buffer = new ReplyBuffer(reply);

        BoardStatus status = new DppClient(buffer).getBoardStatus("unknown");

        assertTrue(status.isFailure());
        assertEquals(DppServerErrorCode.Success, status.getServerRetCode());
        assertEquals(BoardThreadErrorCode.PLLlockloss, status.getThreadRetCode());

        DppPacketFactory factory = DppPacketFactory.getFactory("CAE0");
        byte[] request = buffer.sent.toByteArray();
        DppHeader header = factory.createHeader(request);
        assertEquals(DppRequestCode.BOARD_STATUS_GET.getCode(), header.getCommandCode());
        assertEquals(request.length, header.getPacketSize());
        DppPayload payload = factory.createPayload(Arrays.copyOfRange(request, factory.getHeaderSize(), request.length));
        assertEquals(DppClient.INVALID_HANDLE, payload.getInt());
    }

}
