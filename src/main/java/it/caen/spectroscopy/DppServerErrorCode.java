/*
 * Maps the status code that leads each server reply to a name, with 0 for success and a distinct
 * negative number for each failure. fromValue scans every constant in turn and throws
 * IllegalArgumentException, with the number as its message, for a value that no constant carries.
 */
package it.caen.spectroscopy;

public enum DppServerErrorCode {
    Success(0),
    Generic(-1),
    SockInit(-2),
    SockListen(-3),
    SockAccept(-4),
    Serialize(-5),
    Deserialize(-6),
    OpenDigitizer(-7),
    /**
     * Also used by DppClient when the transport throws an IOException, not only when the server
     * reports it.
     */
    Communication(-8),
	Command(-9),
	Parameter(-10),
	Handle(-11),
	BoardsNum(-12),
	Lock(-13),
	Unlock(-14),
	Channel(-15),
	DPPCode(-16),
	NULL(-17),
	RunNum(-18),
	Bounds(-19),
	DumpMode(-20),
	NotReady(-21),
	LVDSGroup(-22),
	DumperVersion(-23),
	DumperInfos(-24),
	HWControl(-25),
	DumpOpen(-26),
	DumpClose(-27),
	FilePresence(-28),
	PathCreate(-29),
	InvalidRunName(-30),
	DigitizerInit(-31),
	VirtualTrace(-32),
	Argument(-33),
	FileRead(-34),
	AlreadyOpen(-35),
	ChangeDir(-36),
	Memory(-37),
	SPIfail(-38),
	ReadFlash(-39),
	HVChannel(-40),
	HVRange(-41),
	PLLlockloss(-42),
	OverTemperature(-43),
	ADCShutdown(-44),
    Board(-45),
    DPPCode_Standard(-46),
    DPPCode_ZLE(-47),
    DPPCode_DAW(-48),
    DPPCode_CI(-49),
    Group(-50),
    ConnectionParams(-51),
    StartAcq(-52),
	VGA(-53),
	StopAcq(-54),
	ReadRegister(-55);

    private final long code;

    private DppServerErrorCode(long code) {
        this.code = code;
    }

    public long getCode() {
        return this.code;
    }

    public static DppServerErrorCode fromValue(long value) {
        for (DppServerErrorCode e : DppServerErrorCode.values()) {
            if (e.getCode() == value) {
                return e;
            }
        }
        throw new IllegalArgumentException("" + value);
    }
}
