/*
 * Exception that carries a server error code together with the parameter name, board and channel
 * it concerns. The shorter constructors chain to the full one and fill each missing board or
 * channel with -1. The parameter name also becomes the exception message, so the message is null
 * when only a code is given.
 */
package it.caen.spectroscopy;

public class ParameterException extends Exception {

    private final String parameterName;
    private final int boardId;
    private final int channelId;
    private final DppServerErrorCode code;

    public ParameterException(
            DppServerErrorCode code,
            String parameterName,
            int boardId,
            int channelId) {
        super(parameterName);
        this.parameterName = parameterName;
        this.boardId = boardId;
        this.channelId = channelId;
        this.code = code;
    }

    public ParameterException(
            DppServerErrorCode code,
            String parameterName,
            int boardId) {
        // Here -1 marks that no channel applies.
        this(code, parameterName, boardId, -1);
    }

    public ParameterException(
            DppServerErrorCode code,
            String parameterName) {
        this(code, parameterName, -1, -1);
    }
    
    public ParameterException(
            DppServerErrorCode code) {
        // A null name gives a null message, so getMessage returns null for this constructor.
        this(code, null, -1, -1);
    }

    public String getParameterName() {
        return parameterName;
    }

    public int getBoardId() {
        return boardId;
    }

    public int getChannelId() {
        return channelId;
    }

    public DppServerErrorCode getCode() {
        return code;
    }

    /**
     * Replaces Throwable's usual class-and-message text with the four fields. Unset ids print as
     * -1, and a missing name prints as "null".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("parameterName=").append(parameterName).
                append(", boardId=").append(boardId).
                append(", channelId=").append(channelId).
                append(", code=").append(code);
        return sb.toString();
    }

}
