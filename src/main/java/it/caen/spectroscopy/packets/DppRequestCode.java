/*
 * Lists the server commands, each with the numeric code it sends through getCode. The codes are
 * not consecutive, so code order must not be read as ordinal order. The enum also holds shared
 * static constants for integer type tags and floating-point categories.
 */
package it.caen.spectroscopy.packets;

public enum DppRequestCode {
    GLOBAL_TRG_AUTOMODE_SET(1),
    GLOBAL_TRG_AUTOMODE_GET(2),
    BOARD_ADD(4),
    BOARD_STAT_GET(5),
    BOARD_INFO_GET(6),
    VALUE_FREE_SET(7),
    VALUE_FREE_GET(8),
    CHANNEL_ACQ_START(9),
    CHANNEL_ACQ_STOP(10),
    PARAMETER_SET(12),
    PARAMETER_GET(13),
    PARAMETER_INFO_GET(14),
    PARAMETER_AUTOCALIB_START(15),
    PARAMETER_AUTOCALIB_STATUS_GET(16),
    PARAMETER_AUTOCALIB_STOP(18),
    BOARD_DISCONNECT_ALL(19),
    GLOBAL_RUN_SAVE(21),
    GLOBAL_RUN_LOAD(22),
    GLOBAL_RUN_LIST(23),
    GLOBAL_QUIT(24),
    SERVER_DEFINITIONS_GET(25),
    CLIENT_DISCONNECT(27),
    DC_OFFSET_CALIBRATION(28),
    DATA_SORTING(29),
    LIBRARY_DEFINITIONS_GET(31),
    BOARD_STATUS_GET(33),
    BOARD_CHECK(34),
    /**
     * 0xFFFF is 65535, the largest 16-bit value, and no listed command uses it.
     */
    INVALID(0xFFFF);
    
    private final int code;
    
    private DppRequestCode(int code) {
        this.code = code;
    }
    
    public int getCode() {
        return this.code;
    }

    /**
     * Java requires these static constants to come after the enum values. They are read as
     * DppRequestCode.TYPE_INT8 and so on, not through any enum value.
     */
    public static final short TYPE_INT8 = 0x0000;
    public static final short TYPE_UINT8 = 0x0001;
    public static final short TYPE_INT16 = 0x0002;
    public static final short TYPE_UINT16 = 0x0003;
    public static final short TYPE_INT32 = 0x0004;
    public static final short TYPE_UINT32 = 0x0005;
    public static final short TYPE_INT64 = 0x0006;
    public static final short TYPE_UINT64 = 0x0007;

    public static final short BASIC_TYPE_NUMBER = 1;

    /**
     * Five category tags numbered 0 to 4, kept as bytes.
     */
    public static final byte FP_ZERO = 0;
    public static final byte FP_INFINITE = 1;
    public static final byte FP_NAN = 2;
    public static final byte FP_NORMAL = 3;
    public static final byte FP_SUBNORMAL = 4;

}
