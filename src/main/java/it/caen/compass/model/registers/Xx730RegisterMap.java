/*
 * Builds the register layout for the x730 board family and exposes it as a Map from Register to
 * Integer. The public constructor runs createMap once. createMap feeds a RegisterBuilder and a
 * RegisterMapBuilder through a long chain of board-wide, per-channel and per-group register
 * definitions. The built RegisterMap is kept as a private delegate. Every Map operation, including
 * the interface's default methods, is forwarded unchanged to that delegate, so this class adds no
 * state or checks of its own. clone wraps a clone of the delegate in a new instance through the
 * private constructor instead of rebuilding the layout.
 */
package it.caen.compass.model.registers;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import static it.caen.compass.model.registers.RegisterType.*;

/**
 * Mapset for all this family that share the same register sets.
 * Models: x730
 */
public class Xx730RegisterMap implements RegisterMap {
    /**
     * Holds the map that does all the work. It is final and assigned exactly once, by one of the
     * two constructors, so every call on this object reaches the same underlying map for the
     * object's whole life. Callers never get this field itself, only the results and views
     * returned by the forwarding methods.
     */
    private final RegisterMap delegate;

    /**
     * Builds a fresh layout on each call, so two instances made this way do not share a delegate.
     * The whole register chain in createMap runs every time.
     */
    public Xx730RegisterMap() {
        // createMap reads no instance state, so calling it before delegate is assigned sees
        // nothing uninitialised. It is private, so a subclass cannot override it and run against a
        // half-built object.
        delegate = createMap();
    }

    /**
     * Only clone calls this, always passing the result of delegate.clone(). It stores the argument
     * as is, which lets a copy skip createMap entirely.
     */
    private Xx730RegisterMap(RegisterMap delegate) {
        this.delegate = delegate;
    }

    /**
     * Each Map method below forwards to the delegate with the same arguments and returns its
     * result untouched. Sizes, lookups and the Map contract's rules on absent keys and nulls are
     * therefore exactly those of the delegate's implementation.
     */
    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return delegate.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return delegate.containsValue(value);
    }

    /**
     * Per the Map contract, returns null when the key is absent. If the delegate also stores null
     * values, callers must use containsKey to tell an absent register from one mapped to null.
     */
    @Override
    public Integer get(Object key) {
        return delegate.get(key);
    }

    /**
     * Per the Map contract, returns the previous value for the key, or null if there was none. The
     * change is made in the delegate, which holds the only state.
     */
    @Override
    public Integer put(Register key, Integer value) {
        return delegate.put(key, value);
    }

    @Override
    public Integer remove(Object key) {
        return delegate.remove(key);
    }

    @Override
    public void putAll(Map<? extends Register, ? extends Integer> m) {
        delegate.putAll(m);
    }

    /**
     * Empties the delegate, and nothing rebuilds the layout afterwards, because createMap runs
     * only in the public constructor.
     */
    @Override
    public void clear() {
        delegate.clear();
    }

    /**
     * The three view methods hand back the delegate's own view objects, so whether changes through
     * them reach the map is decided by the delegate.
     */
    @Override
    public Set<Register> keySet() {
        return delegate.keySet();
    }

    @Override
    public Collection<Integer> values() {
        return delegate.values();
    }

    @Override
    public Set<Map.Entry<Register, Integer>> entrySet() {
        return delegate.entrySet();
    }

    /**
     * The default methods from here on are overridden as well, so the delegate's own versions run.
     * Without these overrides, the Map interface defaults would run instead, built on the other
     * methods of this wrapper.
     */
    @Override
    public Integer getOrDefault(Object key, Integer defaultValue) {
        return delegate.getOrDefault(key, defaultValue);
    }

    @Override
    public void forEach(BiConsumer<? super Register, ? super Integer> action) {
        delegate.forEach(action);
    }

    @Override
    public void replaceAll(BiFunction<? super Register, ? super Integer, ? extends Integer> function) {
        delegate.replaceAll(function);
    }

    @Override
    public Integer putIfAbsent(Register key, Integer value) {
        return delegate.putIfAbsent(key, value);
    }

    /**
     * This two-argument overload removes the entry only when the key is currently mapped to a
     * value equal to the given one, and reports whether it did. remove(Object) instead returns the
     * old value.
     */
    @Override
    public boolean remove(Object key, Object value) {
        return delegate.remove(key, value);
    }

    /**
     * The three-argument replace changes the value only when the current one equals oldValue, and
     * returns whether it did. The two-argument form below replaces only when the key is present
     * and returns the previous value.
     */
    @Override
    public boolean replace(Register key, Integer oldValue, Integer newValue) {
        return delegate.replace(key, oldValue, newValue);
    }

    @Override
    public Integer replace(Register key, Integer value) {
        return delegate.replace(key, value);
    }

    /**
     * Per the Map contract, a mapping function that returns null stores nothing, and the key stays
     * absent.
     */
    @Override
    public Integer computeIfAbsent(Register key, Function<? super Register, ? extends Integer> mappingFunction) {
        return delegate.computeIfAbsent(key, mappingFunction);
    }

    @Override
    public Integer computeIfPresent(Register key, BiFunction<? super Register, ? super Integer, ? extends Integer> remappingFunction) {
        return delegate.computeIfPresent(key, remappingFunction);
    }

    /**
     * Per the Map contract, a remapping result of null removes the key.
     */
    @Override
    public Integer compute(Register key, BiFunction<? super Register, ? super Integer, ? extends Integer> remappingFunction) {
        return delegate.compute(key, remappingFunction);
    }

    /**
     * If the key is absent or mapped to null, value is stored as is. Otherwise the function
     * combines the old and new values, and a null result removes the key.
     */
    @Override
    public Integer merge(Register key, Integer value, BiFunction<? super Integer, ? super Integer, ? extends Integer> remappingFunction) {
        return delegate.merge(key, value, remappingFunction);
    }

    /**
     * The return type narrows Object.clone to RegisterMap. super.clone() is not called, so the new
     * instance's only state is the cloned delegate.
     */
    @Override
    public RegisterMap clone() {
        // Goes through the private constructor so the layout is not rebuilt. How deep the copy
        // goes, and whether later changes to either map affect the other, depends on the
        // delegate's clone.
        return new Xx730RegisterMap(delegate.clone());
    }

    /**
     * Describes every register as a type plus an address, optionally with named bit fields given
     * as Functionality masks over the 32-bit value. For example, APS uses 0b11 << 0x0C = 0x3000,
     * which covers bits 12 and 13, and DVP1 uses 0b111 << 0x17, which covers bits 23 to 25. Masks
     * at bit 31, such as EDT and ST, are 1 << 31, which as an int is Integer.MIN_VALUE, a negative
     * number. In BU, 1 << 0x010 + 4 shifts by 20, because addition binds tighter than the shift.
     */
    private RegisterMap createMap() {
        // One builder instance is reused for every register that has fields. Each such register is
        // described by setType and setAddress, usually followed by clear and then add calls, and
        // is turned into a register by create, whose result is passed to the map builder.
        final RegisterBuilder rb = new RegisterBuilderImpl();
        // Collects the registers. Its add takes either a register made by rb, or just a type and
        // an address for registers with no named fields. Examples of the second form are
        // SOFTWARE_TRIGGER at 0x8108 and the configuration ROM entries, which step by 4 from
        // 0xF000 up to 0xF050 and resume at 0xF080.
        final RegisterMapBuilder builder = new RegisterMapBuilderImpl();

        // The chain has three sections. Board-wide registers at 0x8000 to 0x81A0 and at 0xEF00 to
        // 0xF088 come first, with no mask or offset set. Before the channel registers at 0x1020 to
        // 0x10d8, the chain calls setMask(0b1111), setOffset(0x10) and setIndividual(true); 0b1111
        // is 15, or four bits. Before the single group register, TRIGGER_VALIDATION_MASK at
        // 0x8180, it calls setFactor(4), setMask(0xff) and setOffset(0x00), and leaves
        // setIndividual as it was. Some fields span several bits: event count is (1 << 10) - 1 =
        // 1023, which is bits 0 to 9.
        builder
                .add(rb
                        .setType(BOARD_CONFIGURATION)
                        .setAddress(0x8000)
                        .add(new Functionality("ADF", 1 << 0x000))
                        .add(new Functionality("TP", 1 << 0x002))
                        .add(new Functionality("DT", 1 << 0x00B))
                        .add(new Functionality("APS", 0b11 << 0x00C))
                        .add(new Functionality("WR", 1 << 0x010))
                        .add(new Functionality("ER", 1 << 0x011))
                        .add(new Functionality("TR", 1 << 0x012))
                        .add(new Functionality("CR", 1 << 0x013))
                        .add(new Functionality("DVP1", 0b111 << 0x17))
                        .add(new Functionality("DVP2", 0b111 << 0x1A))
                        .add(new Functionality("EDT", 1 << 0x1F))
                        .create()
                )
                .add(rb
                        .setType(BOARD_CONFIGURATION_BIT_SET)
                        .setAddress(0x8004)
                        .create()
                )
                .add(rb
                        .setType(BOARD_CONFIGURATION_BIT_CLEAR)
                        .setAddress(0x8008)
                        .create()
                )
                .add(rb
                        .setType(ADC_CONFIGURATION)
                        .setAddress(0x809c)
                        .clear()
                        .create()
                )
                .add(rb
                        .setType(CHANNEL_SHUTDOWN)
                        .setAddress(0x80BC)
                        .clear()
                        .create()
                )
                .add(rb
                        .setType(AGGREGATE_ORGANIZATION)
                        .setAddress(0x800c)
                        .clear()
                        .add(new Functionality("Nb", 15))
                        .create()
                )
                .add(rb
                        .setType(ACQUISITION_CONTROL)
                        .setAddress(0x8100)
                        .clear()
                        .add(new Functionality("SM", 3))
                        .add(new Functionality("ARM", 1 << 2))
                        .add(new Functionality("TC", 1 << 0x003))
                        .add(new Functionality("PLL", 1 << 0x006))
                        .add(new Functionality("BE", 1 << 0x008))
                        .add(new Functionality("VE", 1 << 0x009))
                        .add(new Functionality("RE", 1 << 0x00B))
                        .create()
                )
                .add(rb
                        .setType(ACQUISITION_STATUS)
                        .setAddress(0x8104)
                        .clear()
                        .add(new Functionality("AS", 1 << 2))
                        .add(new Functionality("ER", 1 << 3))
                        .add(new Functionality("EF", 1 << 4))
                        .add(new Functionality("CS", 1 << 5))
                        .add(new Functionality("PB", 1 << 6))
                        .add(new Functionality("PU", 1 << 7))
                        .add(new Functionality("RDY", 1 << 8))
                        .add(new Functionality("SI", 1 << 15))
                        .add(new Functionality("TI", 1 << 16))
                        .add(new Functionality("CSS", 1 << 19))
                        .add(new Functionality("CSS", 1 << 16))
                        .add(new Functionality("TEMP", 0b1111 << 20))
                        .create()
                )
                .add(SOFTWARE_TRIGGER, 0x8108)
                .add(rb
                        .setType(GLOBAL_TRIGGER_MASK)
                        .setAddress(0x810c)
                        .clear()
                        .add(new Functionality("C0", 1 << 0))
                        .add(new Functionality("C1", 1 << 1))
                        .add(new Functionality("C2", 1 << 2))
                        .add(new Functionality("C3", 1 << 3))
                        .add(new Functionality("C4", 1 << 4))
                        .add(new Functionality("C5", 1 << 5))
                        .add(new Functionality("C6", 1 << 6))
                        .add(new Functionality("C7", 1 << 7))
                        .add(new Functionality("MCW", 0b1111 << 20))
                        .add(new Functionality("ML", 0b111 << 24))
                        .add(new Functionality("LT", 1 << 29))
                        .add(new Functionality("ET", 1 << 30))
                        .add(new Functionality("ST", 1 << 31))
                        .create()
                )
                .add(rb
                        .setType(FRONT_PANEL_TRGOUT_ENABLE_MASK)
                        .setAddress(0x8110)
                        .clear()
                        .add(new Functionality("C0", 1 << 0))
                        .add(new Functionality("C1", 1 << 1))
                        .add(new Functionality("C2", 1 << 2))
                        .add(new Functionality("C3", 1 << 3))
                        .add(new Functionality("C4", 1 << 4))
                        .add(new Functionality("C5", 1 << 5))
                        .add(new Functionality("C6", 1 << 6))
                        .add(new Functionality("C7", 1 << 7))
                        .add(new Functionality("TO", 0b11 << 8))
                        .add(new Functionality("ML", 0b111 << 10))
                        .add(new Functionality("LE", 1 << 29))
                        .add(new Functionality("ET", 1 << 30))
                        .add(new Functionality("ST", 1 << 31))
                        .create()
                )
                .add(LVDS_IO_DATA, 0x8118)
                .add(rb
                        .setType(FRONT_PANEL_IO_CONTROL)
                        .setAddress(0x811c)
                        .clear()
                        .add(new Functionality("LIO", 1 << 0x000))
                        .add(new Functionality("TOE", 1 << 0x001))
                        .add(new Functionality("D0_3", 1 << 0x002))
                        .add(new Functionality("D4_7", 1 << 0x003))
                        .add(new Functionality("D11_8", 1 << 0x004))
                        .add(new Functionality("D15_12", 1 << 0x005))
                        .add(new Functionality("MODE", 0b11 << 0x006))
                        .add(new Functionality("NF", 1 << 0x008))
                        .add(new Functionality("PL", 1 << 0x009))
                        .add(new Functionality("TI", 1 << 0x00A))
                        .add(new Functionality("TtM", 1 << 0x00B))
                        .add(new Functionality("FTO", 1 << 0x00E))
                        .add(new Functionality("TM", 1 << 0x00F))
                        .add(new Functionality("MODE", 0b11 << 0x010))
                        .add(new Functionality("VPS", 0b11 << 0x012))
                        .add(new Functionality("BU", 1 << 0x010 + 4))
                        .add(new Functionality("PTN", 0b11 << 0x015))
                        .create()
                )
                .add(CHANNEL_ENABLE_MASK, 0x8120)
                .add(rb
                        .setType(ROC_FPGA_FIRMWARE_REVISION)
                        .setAddress(0x8124)
                        .clear()
                        .add(new Functionality("Min", 0b11111111))
                        .add(new Functionality("Maj", 0b11111111 << 8))
                        .add(new Functionality("Day0", 0b1111 << 16))
                        .add(new Functionality("Day1", 0b1111 << 20))
                        .add(new Functionality("Month", 0b1111 << 24))
                        .add(new Functionality("Year", 0b1111 << 28))
                        .create()
                )
                .add(MONITOR_DAC_CONTROL, 0x8138)
                .add(SOFTWARE_CLOCK_SYNC, 0x813c)
                .add(rb
                        .setType(BOARD_INFO)
                        .setAddress(0x8140)
                        .clear()
                        .add(new Functionality("Family", 0b11111111))
                        .add(new Functionality("Mem. size", 0b11111111 << 8))
                        .add(new Functionality("Ch. count", 0b11111111 << 16))
                        .create()
                )
                .add(rb
                        .setType(MONITOR_DAC_MODE)
                        .setAddress(0x8144)
                        .clear()
                        .add(new Functionality("Mode", 0b111))
                        .create()
                )
                .add(EVENT_SIZE, 0x814c)
                .add(TIME_BOMB, 0x8158)
                .add(rb
                        .setType(FAN_SPEED_CONTROL)
                        .setAddress(0x8168)
                        .clear()
                        .add(new Functionality("FS", 1 << 0x003))
                        .create()
                )
                .add(RUN_START_STOP_DELAY, 0x8170)
                .add(rb
                        .setType(BOARD_FAILURE_STATUS)
                        .setAddress(0x8178)
                        .clear()
                        .add(new Functionality("PLL", 1 << 0x004))
                        .add(new Functionality("OT", 1 << 0x005))
                        .add(new Functionality("PD", 1 << 0x006))
                        .create()
                )
                .add(DISABLE_EXTERNAL_TRIGGER, 0x817C)
                .add(rb
                        .setType(FRONT_PANEL_LVDS_IO_NEW_FEATURES)
                        .setAddress(0x81A0)
                        .clear()
                        .add(new Functionality("P0_3", 0b1111))
                        .add(new Functionality("P4_7", 0b1111 << 4))
                        .add(new Functionality("P11_8", 0b1111 << 8))
                        .add(new Functionality("P15_12", 0b1111 << 12))
                        .add(new Functionality("TS", 0x10000))
                        .create()
                )
                .add(rb
                        .setType(READOUT_CONTROL)
                        .setAddress(0xEF00)
                        .clear()
                        .add(new Functionality("IL", 0b111))
                        .add(new Functionality("IE", 0b1 << 3))
                        .add(new Functionality("BE", 0b1 << 4))
                        .add(new Functionality("A64", 0b1 << 5))
                        .add(new Functionality("AR", 0b1 << 6))
                        .add(new Functionality("RM", 0b1 << 7))
                        .add(new Functionality("EB", 0b1 << 8))
                        .create()
                )
                .add(rb
                        .setType(READOUT_STATUS)
                        .setAddress(0xEF04)
                        .clear()
                        .add(new Functionality("ER", 0b1))
                        .add(new Functionality("OBS", 0b1 << 1))
                        .add(new Functionality("BE", 0b1 << 2))
                        .create()
                )
                .add(VME_GEO_ADDRESS, 0xEF08)
                .add(rb
                        .setType(VME_MULTICAST_CONTROL)
                        .setAddress(0xEF0C)
                        .clear()
                        .add(new Functionality("MCST/CBLT", 0b11111111))
                        .add(new Functionality("BI", 0b11 << 8))
                        .create()
                )
                .add(VME_ADDRESS_RELOCATION, 0xEF10)
                .add(VME_INTERRUPT_ID, 0xEF14)
                .add(READOUT_INTERRUPT_CONDITION, 0xEF18)
                .add(READOUT_BLT_AGGREGATE_NUMBER, 0xEF1C)
                .add(DUMMY, 0xEF20)
                .add(SOFTWARE_RESET, 0xEF24)
                .add(SOFTWARE_CLEAR, 0xEF28)
                .add(CONFIGURATION_RELOAD, 0xEF34)
                .add(CONFIGURATION_ROM_CHECKSUM, 0xF000)
                .add(CONFIGURATION_ROM_CHECKSUM_LENGTH_BYTE2, 0xF004)
                .add(CONFIGURATION_ROM_CHECKSUM_LENGTH_BYTE1, 0xF008)
                .add(CONFIGURATION_ROM_CHECKSUM_LENGTH_BYTE0, 0xF00C)
                .add(CONFIGURATION_ROM_CONSTANT_BYTE2, 0xF010)
                .add(CONFIGURATION_ROM_CONSTANT_BYTE1, 0xF014)
                .add(CONFIGURATION_ROM_CONSTANT_BYTE0, 0xF018)
                .add(CONFIGURATION_ROM_C_CODE, 0xF01C)
                .add(CONFIGURATION_ROM_R_CODE, 0xF020)
                .add(CONFIGURATION_ROM_IEEE_OUI_BYTE2, 0xF024)
                .add(CONFIGURATION_ROM_IEEE_OUI_BYTE1, 0xF028)
                .add(CONFIGURATION_ROM_IEEE_OUI_BYTE0, 0xF02C)
                .add(CONFIGURATION_ROM_BOARD_VERSION, 0xF030)
                .add(CONFIGURATION_ROM_BOARD_FORM_FACTOR, 0xF034)
                .add(CONFIGURATION_ROM_BOARD_ID_BYTE1, 0xF038)
                .add(CONFIGURATION_ROM_BOARD_ID_BYTE0, 0xF03C)
                .add(CONFIGURATION_ROM_PCB_REVISION_BYTE3, 0xF040)
                .add(CONFIGURATION_ROM_PCB_REVISION_BYTE2, 0xF044)
                .add(CONFIGURATION_ROM_PCB_REVISION_BYTE1, 0xF048)
                .add(CONFIGURATION_ROM_PCB_REVISION_BYTE0, 0xF04C)
                .add(CONFIGURATION_ROM_FLASH_TYPE, 0xF050)
                .add(CONFIGURATION_ROM_BOARD_SERIAL_NUMBER_BYTE1, 0xF080)
                .add(CONFIGURATION_ROM_BOARD_SERIAL_NUMBER_BYTE0, 0xF084)
                .add(CONFIGURATION_ROM_VCXO_TYPE, 0xF088)

                // Channel specific
                .setMask(0b1111)
                .setOffset(0x10)
                .setIndividual(true)
                .add(RECORD_LENGTH, 0x1020)
                .add(INPUT_DYNAMIC_RANGE, 0x1028)
                .add(rb
                        .setType(AGGREGATE_EVENT_COUNT)
                        .setAddress(0x1034)
                        .clear()
                        .add(new Functionality("event count", (1 << 10) - 1))
                        .create())
                .add(rb
                        .setType(PRE_TRIGGER)
                        .setAddress(0x1038)
                        .clear()
                        .create()
                )
                .add(rb
                        .setType(CFD_SETTINGS)
                        .setAddress(0x103c)
                        .clear()
                        .add(new Functionality("Delay", 0b1111111))
                        .add(new Functionality("Fraction", 0b11 << 8))
                        .add(new Functionality("Int. points", 0b11 << 10))
                        .create()
                )
                .add(rb
                        .setType(DATA_FLUSH)
                        .setAddress(0x1040)
                        .clear()
                        .create()
                )
                .add(rb
                        .setType(CHARGE_ZERO_SUPPRESSION_THRESHOLD)
                        .setAddress(0x1044)
                        .clear()
                        .create()
                )
                .add(SHORT_GATE, 0x1054)
                .add(LONG_GATE, 0x1058)
                .add(PRE_GATE, 0x105c)
                .add(DPP_TRG_THRESHOLD, 0x1060)
                .add(BASELINE_FIXED, 0x1064)
                .add(SHAPED_TRIGGER_WIDTH, 0x1070)
                .add(TRIGGER_HOLDOFF, 0x1074)
                .add(PSD_CUT_THRESHOLD, 0x1078)
                .add(PUR_GAP_THRESHOLD, 0x107c)
                .add(rb
                        .setType(DPP_ALGORITHM_CONTROL)
                        .setAddress(0x1080)
                        .clear()
                        .add(new Functionality("CS", 0b111))
                        .add(new Functionality("CP", 1 << 4))
                        .add(new Functionality("TC", 1 << 5))
                        .add(new Functionality("DM", 1 << 6))
                        .add(new Functionality("PG", 1 << 7))
                        .add(new Functionality("TPE", 1 << 8))
                        .add(new Functionality("TPR", 0b11 << 9))
                        .add(new Functionality("PP", 1 << 16))
                        .add(new Functionality("TM", 0b111 << 17))
                        .add(new Functionality("BM", 0b111 << 20))
                        .add(new Functionality("ST", 1 << 24))
                        .add(new Functionality("DQ", 1 << 25))
                        .add(new Functionality("PUR", 1 << 26))
                        .add(new Functionality("GC", 1 << 27))
                        .add(new Functionality("NC", 1 << 28))
                        .add(new Functionality("ORR", 1 << 29))
                        .add(new Functionality("TH", 1 << 30))
                        .add(new Functionality("OP", 1 << 31))
                        .create()
                )
                .add(rb
                        .setType(DPP_ALGORITHM_CONTROL_2)
                        .setAddress(0x1084)
                        .clear()
                        .add(new Functionality("LSTM", 0b11))
                        .add(new Functionality("LSE", 1 << 2))
                        .add(new Functionality("LTVM", 0b11 << 4))
                        .add(new Functionality("LTVE", 1 << 6))
                        .add(new Functionality("EW", 0b111 << 8))
                        .add(new Functionality("SS", 1 << 0xB))
                        .add(new Functionality("TPR", 0b11 << 9))
                        .add(new Functionality("ISF", 0b1111 << 12))
                        .add(new Functionality("MSP", 1 << 24))
                        .create()
                )
                .add(rb
                        .setType(CHANNEL_STATUS)
                        .setAddress(0x1088)
                        .clear()
                        .add(new Functionality("BSY", 1 << 2))
                        .add(new Functionality("AF", 1 << 5))
                        .add(new Functionality("AC", 1 << 6))
                        .add(new Functionality("PD", 1 << 7))
                        .add(new Functionality("OTY", 1 << 8))
                        .create()
                )
                .add(rb
                        .setType(AMC_FIRMWARE_REVISION)
                        .setAddress(0x108c)
                        .clear()
                        .add(new Functionality("Min", 0b11111111))
                        .add(new Functionality("Maj", 0b11111111 << 8))
                        .add(new Functionality("Day0", 0b1111 << 16))
                        .add(new Functionality("Day1", 0b1111 << 20))
                        .add(new Functionality("Month", 0b1111 << 24))
                        .add(new Functionality("Year", 0b1111 << 28))
                        .create()
                )
                .add(DC_OFFSET, 0x1098)
                .add(ADC_TEMPERATURE, 0x10a8)
                .add(INDIVIDUAL_SOFTWARE_TRIGGER, 0x10c0)
                .add(VETO_WIDTH, 0x10d4)
                .add(BASELINE_FREEZE_TIME, 0x10d8)

                // Group specific
                .setFactor(4)
                .setMask(0xff)
                .setOffset(0x00)
                .add(rb
                        .setType(TRIGGER_VALIDATION_MASK)
                        .setAddress(0x8180)
                        .clear()
                        .add(new Functionality("C0", 1 << 0))
                        .add(new Functionality("C1", 1 << 1))
                        .add(new Functionality("C2", 1 << 2))
                        .add(new Functionality("C3", 1 << 3))
                        .add(new Functionality("C4", 1 << 4))
                        .add(new Functionality("C5", 1 << 5))
                        .add(new Functionality("C6", 1 << 6))
                        .add(new Functionality("C7", 1 << 7))
                        .add(new Functionality("OM", 0b00000011 << 8))
                        .add(new Functionality("ML", 0b00000111 << 0xA))
                        .add(new Functionality("GT", 1 << 0x1C))
                        .add(new Functionality("IT", 1 << 0x1D))
                        .add(new Functionality("ET", 1 << 0x1E))
                        .add(new Functionality("ST", 1 << 0x1F))
                        .create()
                );

        // Everything above only configures the builder. The RegisterMap returned here is what the
        // public constructor stores as the delegate.
        return builder.build();
    }
}
