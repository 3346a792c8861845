/*
 * Holds a board's failure flag and two error codes that arrive as numbers and are stored as enum
 * values. Both codes start at their no-error values, Success and None, so a status that was never
 * set reads as healthy.
 */
package it.caen.spectroscopy;

/**
 * Status of a board as reported by the server.
 */
public class BoardStatus {

    private boolean failure;
    private DppServerErrorCode serverRetCode = DppServerErrorCode.Success;
    private BoardThreadErrorCode threadRetCode = BoardThreadErrorCode.None;

    public boolean isFailure() {
        return failure;
    }

    public void setFailure(boolean failure) {
        this.failure = failure;
    }

    public DppServerErrorCode getServerRetCode() {
        return serverRetCode;
    }

    public void setServerRetCode(int code) {
        this.serverRetCode = DppServerErrorCode.fromValue(code);
    }

    public BoardThreadErrorCode getThreadRetCode() {
        return threadRetCode;
    }

    public void setThreadRetCode(int code) {
        // An unmatched number, such as 5, becomes BoardThreadErrorCode.Unknown.
        this.threadRetCode = BoardThreadErrorCode.byCode(code);
    }

}
