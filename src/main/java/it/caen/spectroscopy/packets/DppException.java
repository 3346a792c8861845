/*
 * Exception for a failed server exchange that keeps the error code and whichever request, header
 * and payload were involved, any of which may be null. Dump builds a multi-line text that adds a
 * hex line for each part present. Each line is made by the static byteArrayToHex.
 */
package it.caen.spectroscopy.packets;

import it.caen.compass.model.I18n;
import it.caen.spectroscopy.DppServerErrorCode;

public class DppException extends Exception {

    private final DppServerErrorCode code;
    private final DppRequest command;
    private final DppHeader header;
    private final DppPayload payload;

    public DppException(
            String message,
            DppServerErrorCode code,
            DppRequest command,
            DppHeader header,
            DppPayload payload) {
        super(message);
        this.code = code;
        this.command = command;
        this.header = header;
        this.payload = payload;
    }

    public DppServerErrorCode getCode() {
        return code;
    }

    public DppRequest getCommand() {
        return command;
    }

    public DppHeader getHeader() {
        return header;
    }

    public DppPayload getPayload() {
        return payload;
    }

    public String dump() {
        StringBuilder sb = new StringBuilder("Dpp error");

        if (getCommand() != null) {
            sb.append("\n\tCommand:").append(byteArrayToHex(getCommand().getBytes()));
        }
        if (getHeader() != null) {
            sb.append("\n\tHeader:").append(byteArrayToHex(getHeader().getBytes()));
        }
        if (getPayload() != null) {
            sb.append("\n\tPayload:").append(byteArrayToHex(getPayload().getBytes()));
        }
        return sb.toString();
    }

    /**
     * Null and empty arrays both give "[]", but a non-empty array prints without brackets. Masking
     * with 0xFF stops sign extension, so (byte)-1 prints as FF rather than FFFFFFFF. For example,
     * {0x0A, (byte)0xFF} becomes "0A, FF".
     */
    public static String byteArrayToHex(byte[] a) {
        if (a == null || a.length == 0) {
            return "[]";
        }
        // The capacity is only a first guess; the builder grows past it, since each byte after the
        // first takes four characters.
        StringBuilder sb = new StringBuilder(a.length * 2);
        sb.append(I18n.formatUS("%02X", a[0] & 0xFF));
        for (int i = 1; i < a.length; i++) {
            sb.append(I18n.formatUS(", %02X", a[i] & 0xFF));
        }
        return sb.toString();
    }

}
