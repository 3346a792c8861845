/*
 * Builds a fixed table of board registers, each with a type, an address and, for many, named bit
 * masks, and exposes it through the RegisterMap interface, a map from Register to Integer. Every
 * map operation is forwarded unchanged to one inner RegisterMap. The public constructor fills that
 * inner map by running createMap. The private constructor wraps an existing map, which lets clone
 * copy without rebuilding the table. Because reads, writes and views all reach the same delegate,
 * the wrapper keeps no state beyond that single reference.
 */
package it.caen.compass.model.registers;

import static it.caen.compass.model.registers.RegisterType.*;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * A pure decorator: it adds no checks or conversions, so any behaviour on null keys, missing
 * entries or concurrent use is that of the delegate.
 */
public class Xx751RegisterMap implements RegisterMap {
    /**
     * Set once by either constructor and never reassigned. All calls below and the copy made in
     * clone go through it.
     */
    private final RegisterMap delegate;

    /**
     * Each instance built this way runs the whole createMap sequence, so two instances hold
     * separate, equal tables rather than sharing one.
     */
    public Xx751RegisterMap() {
        this.delegate = createMap();
    }

    /**
     * Used only by clone so that the copied delegate is wrapped as is, skipping createMap and its
     * rebuild of the register table.
     */
    private Xx751RegisterMap(RegisterMap delegate) {
        this.delegate = delegate;
    }

  /**
   * This method and every override down to merge only pass their arguments to the delegate and
   * return its result unchanged. A change in the delegate's behaviour therefore shows up here
   * directly.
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
	 * Returns what the delegate returns, including its result for a key that is absent or not a
	 * Register, since the Object parameter is passed through without a type check.
	 */
	@Override
	public Integer get(Object key) {
		return delegate.get(key);
	}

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

	@Override
	public void clear() {
		delegate.clear();
	}

	/**
	 * Hands back the delegate's own key set with no copy made here, so a caller changes or
	 * observes the delegate exactly as that set allows. values and entrySet below behave the same
	 * way.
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
	public Set<java.util.Map.Entry<Register, Integer>> entrySet() {
		return delegate.entrySet();
	}

	/**
	 * Forwarded explicitly instead of relying on the Map default, so the delegate's own
	 * getOrDefault, if it overrides one, is the one used.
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

	@Override
	public boolean remove(Object key, Object value) {
		return delegate.remove(key, value);
	}

	@Override
	public boolean replace(Register key, Integer oldValue, Integer newValue) {
		return delegate.replace(key, oldValue, newValue);
	}

	@Override
	public Integer replace(Register key, Integer value) {
		return delegate.replace(key, value);
	}

	/**
	 * The mapping and remapping functions in this and the next three methods run inside the
	 * delegate's call, so any exception they throw passes through this wrapper unchanged.
	 */
	@Override
	public Integer computeIfAbsent(Register key, Function<? super Register, ? extends Integer> mappingFunction) {
		return delegate.computeIfAbsent(key, mappingFunction);
	}

	@Override
	public Integer computeIfPresent(Register key,
			BiFunction<? super Register, ? super Integer, ? extends Integer> remappingFunction) {
		return delegate.computeIfPresent(key, remappingFunction);
	}

	@Override
	public Integer compute(Register key,
			BiFunction<? super Register, ? super Integer, ? extends Integer> remappingFunction) {
		return delegate.compute(key, remappingFunction);
	}

	@Override
	public Integer merge(Register key, Integer value,
			BiFunction<? super Integer, ? super Integer, ? extends Integer> remappingFunction) {
		return delegate.merge(key, value, remappingFunction);
	}

  /**
   * A new wrapper around delegate.clone(), so the copy has its own delegate object. How deep that
   * copy goes is decided by the delegate's clone, not here.
   */
  @Override
  public RegisterMap clone() {
    return new Xx751RegisterMap(this.delegate.clone());
  }

    /**
     * Fills a fresh register table in a fixed order and returns the built map. Registers with bit
     * fields go through the shared RegisterBuilder chain of setType, setAddress, optional clear,
     * add for each Functionality, then create. Registers without named fields use the two-argument
     * builder.add(type, address) form.
     */
    private RegisterMap createMap() {
        // A single RegisterBuilder is reused for every register below. Most chains call clear()
        // before adding Functionality entries, so masks added for one register are not carried
        // into the next.
        RegisterBuilder rb = new RegisterBuilderImpl();
        RegisterMapBuilder builder = new RegisterMapBuilderImpl();

        // Each Functionality pairs a name with a bit mask. For example, 3 << 12 is 0x3000 and
        // covers bits 12 and 13, while 7 << 20 is 0x700000 and covers bits 20 to 22. 1 << 31 is
        // 0x80000000, which is negative as a Java int.
        builder.add(rb.setType(BOARD_CONFIGURATION)
                .setAddress(0x8000)
                .add(new Functionality("TP", 1 << 2))
                .add(new Functionality("TM", 1 << 3))
                .add(new Functionality("PP", 1 << 9))
                .add(new Functionality("DT", 1 << 11))
                .add(new Functionality("APS", 3 << 12))
                .add(new Functionality("WR", 1 << 16))
                .add(new Functionality("ER", 1 << 17))
                .add(new Functionality("TR", 1 << 18))
                .add(new Functionality("CR", 1 << 19))
                .add(new Functionality("DVP1", 7 << 20))
                .add(new Functionality("DVP4", 7 << 23))
                .add(new Functionality("EVP", 1 << 26))
                .add(new Functionality("ESF", 1 << 31))
                .create());

        // These two registers get only a type and an address in their builder chains, at 0x8004
        // and 0x8008, directly after 0x8000.
        builder.add(rb.setType(BOARD_CONFIGURATION_BIT_SET)
                .setAddress(0x8004)
                .create());

        builder.add(rb.setType(BOARD_CONFIGURATION_BIT_CLEAR)
                .setAddress(0x8008)
                .create());

        // 0x000F masks the low four bits, so a raw value of 0x0000001A gives 0xA for this field.
        builder.add(rb.setType(AGGREGATE_ORGANIZATION)
                .setAddress(0x800C)
                .clear()
                .add(new Functionality("Nb", 0x000F))
                .create());

        builder.add(rb.setType(DATA_FLUSH)
                .setAddress(0x803A)
                .clear()
                .create());

        // 0x0003 is a two-bit field at bits 0 and 1. The other masks here are single bits, for
        // example 0x0040 for bit 6 and 0x0800 for bit 11.
        builder.add(rb.setType(ACQUISITION_CONTROL)
                .setAddress(0x8100)
                .clear()
                .add(new Functionality("SM", 0x0003))
                .add(new Functionality("ARM", 0x0004))
                .add(new Functionality("TC", 0x0008))
                .add(new Functionality("PLL", 0x0040))
                .add(new Functionality("BE", 0x0100))
                .add(new Functionality("VE", 0x0200))
                .add(new Functionality("RE", 0x0800))
                .create());

        // All masks here are single bits. Bits 0, 1 and 9 to 14 carry no named field.
        builder.add(rb.setType(ACQUISITION_STATUS)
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
                .create());

        // Short form of builder.add that gives only a type and an address, with no builder chain
        // and no named bit masks.
        builder.add(SOFTWARE_TRIGGER, 0x8108);

        // C0 to C7 are the single bits 0 to 7. 15 << 20 is 0xF00000, a four-bit field at bits 20
        // to 23. 7 << 24 is 0x7000000, covering bits 24 to 26.
        builder
                .add(rb.setType(GLOBAL_TRIGGER_MASK)
                        .setAddress(0x810C)
                        .clear()
                        .add(new Functionality("C0", 1 << 0))
                        .add(new Functionality("C1", 1 << 1))
                        .add(new Functionality("C2", 1 << 2))
                        .add(new Functionality("C3", 1 << 3))
                        .add(new Functionality("C4", 1 << 4))
                        .add(new Functionality("C5", 1 << 5))
                        .add(new Functionality("C6", 1 << 6))
                        .add(new Functionality("C7", 1 << 7))
                        .add(new Functionality("MCW", 15 << 20))
                        .add(new Functionality("ML", 7 << 24))
                        .add(new Functionality("LT", 1 << 29))
                        .add(new Functionality("ET", 1 << 30))
                        .add(new Functionality("ST", 1 << 31))
                        .create());

        // Same channel bits 0 to 7 as the register above. Here 3 << 8 covers bits 8 and 9, and 7
        // << 10 covers bits 10 to 12.
        builder
                .add(rb.setType(FRONT_PANEL_TRGOUT_ENABLE_MASK)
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
                        .add(new Functionality("TO", 3 << 8))
                        .add(new Functionality("ML", 7 << 10))
                        .add(new Functionality("LE", 1 << 29))
                        .add(new Functionality("ET", 1 << 30))
                        .add(new Functionality("ST", 1 << 31))
                        .create());

        builder.add(LVDS_IO_DATA, 0x8118);

        // Mixes single bits with two-bit fields: 3 << 6 covers bits 6 and 7, 3 << 16 bits 16 and
        // 17, 3 << 18 bits 18 and 19, and 3 << 21 bits 21 and 22.
        builder
                .add(rb.setType(FRONT_PANEL_IO_CONTROL)
                        .setAddress(0x811C)
                        .clear()
                        .add(new Functionality("LIO", 1 << 0))
                        .add(new Functionality("TOE", 1 << 1))
                        .add(new Functionality("D0_3", 1 << 2))
                        .add(new Functionality("D4_7", 1 << 3))
                        .add(new Functionality("D11_8", 1 << 4))
                        .add(new Functionality("D15_12", 1 << 5))
                        .add(new Functionality("MODE", 3 << 6))
                        .add(new Functionality("NF", 1 << 8))
                        .add(new Functionality("PL", 1 << 9))
                        .add(new Functionality("TI", 1 << 10))
                        .add(new Functionality("TtM", 1 << 11))
                        .add(new Functionality("FTO", 1 << 14))
                        .add(new Functionality("TM", 1 << 15))
                        .add(new Functionality("MODE", 3 << 16))
                        .add(new Functionality("VPS", 3 << 18))
                        .add(new Functionality("BU", 1 << 20))
                        .add(new Functionality("PTN", 3 << 21))
                        .create());

        builder.add(CHANNEL_ENABLE_MASK, 0x8120);

        // These six masks split all 32 bits into two bytes and four nibbles. For example, a raw
        // value 0x12340A05 masked with 0x0000FF00 gives 0x0A00, and with 0x000000FF gives 0x05.
        // 0xF0000000 is negative as a Java int.
        builder
                .add(rb.setType(ROC_FPGA_FIRMWARE_REVISION)
                        .setAddress(0x8124)
                        .clear()
                        .add(new Functionality("Min", 0x000000FF))
                        .add(new Functionality("Maj", 0x0000FF00))
                        .add(new Functionality("Day0", 0x000F0000))
                        .add(new Functionality("Day1", 0x00F00000))
                        .add(new Functionality("Month", 0x0F000000))
                        .add(new Functionality("Year", 0xF0000000))
                        .create());

        builder.add(MONITOR_DAC_CONTROL,0x8138);

        builder.add(SOFTWARE_CLOCK_SYNC, 0x813C);

        // Three byte-wide masks: 255 for bits 0 to 7, 255 << 8 = 0xFF00 and 255 << 16 = 0xFF0000.
        // Bits 24 to 31 carry no name.
        builder
                .add(rb.setType(BOARD_INFO)
                        .setAddress(0x8140)
                        .clear()
                        .add(new Functionality("Family", 255))
                        .add(new Functionality("Mem. size", 255 << 8))
                        .add(new Functionality("Ch. count", 255 << 16))
                        .create());

        // Mask 7 is the three-bit field at bits 0 to 2.
        builder
                .add(rb.setType(MONITOR_DAC_MODE)
                        .setAddress(0x8144)
                        .clear()
                        .add(new Functionality("Mode", 7))
                        .create());

        builder.add(EVENT_SIZE, 0x814C);

        builder.add(TIME_BOMB, 0x8158);

        builder
                .add(rb.setType(FAN_SPEED_CONTROL)
                        .setAddress(0x8168)
                        .clear()
                        .add(new Functionality("FS", 1 << 3))
                        .create());

        builder.add(RUN_START_STOP_DELAY, 0x8170);

        builder
                .add(rb.setType(BOARD_FAILURE_STATUS)
                        .setAddress(0x8178)
                        .clear()
                        .add(new Functionality("PLL", 1 << 4))
                        .create());

        builder.add(DISABLE_EXTERNAL_TRIGGER, 0x817C);


        // Four nibble masks that cover bits 0 to 15 with no overlap, from 0x000F up to 0xF000.
        builder
                .add(rb.setType(FRONT_PANEL_LVDS_IO_NEW_FEATURES)
                        .setAddress(0x81A0)
                        .clear()
                        .add(new Functionality("P0_3", 0x000F))
                        .add(new Functionality("P4_7", 0x00F0))
                        .add(new Functionality("P11_8", 0x0F00))
                        .add(new Functionality("P15_12", 0xF000))
                        .create());

        // 0x0007 is a three-bit field at bits 0 to 2. The next mask, 0x0008, is bit 3, so the two
        // do not overlap.
        builder
                .add(rb.setType(READOUT_CONTROL)
                        .setAddress(0xEF00)
                        .clear()
                        .add(new Functionality("IL", 0x0007))
                        .add(new Functionality("IE", 0x0008))
                        .add(new Functionality("BE", 1 << 4))
                        .add(new Functionality("A64", 1 << 5))
                        .add(new Functionality("AR", 1 << 6))
                        .add(new Functionality("RM", 1 << 7))
                        .add(new Functionality("EB", 1 << 8))
                        .create());

        builder
                .add(rb.setType(READOUT_STATUS)
                        .setAddress(0xEF04)
                        .clear()
                        .add(new Functionality("ER", 1 << 0))
                        .add(new Functionality("OBS", 1 << 1))
                        .add(new Functionality("BE", 1 << 2))
                        .create());

        builder.add(VME_GEO_ADDRESS, 0xEF08);

        // 0x00FF takes the low byte, and 3 << 8 = 0x300 takes bits 8 and 9.
        builder
                .add(rb.setType(VME_MULTICAST_CONTROL)
                        .setAddress(0xEF0C)
                        .clear()
                        .add(new Functionality("MCST/CBLT", 0x00FF))
                        .add(new Functionality("BI", 3 << 8))
                        .create());

        builder.add(VME_ADDRESS_RELOCATION, 0xEF10);

        builder.add(VME_INTERRUPT_ID, 0xEF14);

        builder.add(READOUT_INTERRUPT_CONDITION, 0xEF18);

        builder.add(READOUT_BLT_AGGREGATE_NUMBER, 0xEF1C);

        builder.add(DUMMY, 0xEF20);

        builder.add(SOFTWARE_RESET, 0xEF24);

        builder.add(SOFTWARE_CLEAR, 0xEF28);

        builder.add(CONFIGURATION_RELOAD, 0xEF34);

        // This run of registers starts at 0xF000 and steps by 4 per register up to 0xF050, then
        // continues at 0xF080.
        builder.add(CONFIGURATION_ROM_CHECKSUM, 0xF000);

        builder.add(CONFIGURATION_ROM_CHECKSUM_LENGTH_BYTE2, 0xF004);

        builder.add(CONFIGURATION_ROM_CHECKSUM_LENGTH_BYTE1, 0xF008);

        builder.add(CONFIGURATION_ROM_CHECKSUM_LENGTH_BYTE0, 0xF00C);

        builder.add(CONFIGURATION_ROM_CONSTANT_BYTE2, 0xF010);

        builder.add(CONFIGURATION_ROM_CONSTANT_BYTE1, 0xF014);

        builder.add(CONFIGURATION_ROM_CONSTANT_BYTE0, 0xF018);

        builder.add(CONFIGURATION_ROM_C_CODE, 0xF01C);

        builder.add(CONFIGURATION_ROM_R_CODE, 0xF020);

        builder.add(CONFIGURATION_ROM_IEEE_OUI_BYTE2, 0xF024);

        builder.add(CONFIGURATION_ROM_IEEE_OUI_BYTE1, 0xF028);

        builder.add(CONFIGURATION_ROM_IEEE_OUI_BYTE0, 0xF02C);

        builder.add(CONFIGURATION_ROM_BOARD_VERSION, 0xF030);

        builder.add(CONFIGURATION_ROM_BOARD_FORM_FACTOR, 0xF034);

        builder.add(CONFIGURATION_ROM_BOARD_ID_BYTE1, 0xF038);

        builder.add(CONFIGURATION_ROM_BOARD_ID_BYTE0, 0xF03C);

        builder.add(CONFIGURATION_ROM_PCB_REVISION_BYTE3, 0xF040);

        builder.add(CONFIGURATION_ROM_PCB_REVISION_BYTE2, 0xF044);

        builder.add(CONFIGURATION_ROM_PCB_REVISION_BYTE1, 0xF048);

        builder.add(CONFIGURATION_ROM_PCB_REVISION_BYTE0, 0xF04C);

        builder.add(CONFIGURATION_ROM_FLASH_TYPE, 0xF050);

        builder.add(CONFIGURATION_ROM_BOARD_SERIAL_NUMBER_BYTE1, 0xF080);

        builder.add(CONFIGURATION_ROM_BOARD_SERIAL_NUMBER_BYTE0, 0xF084);

        // Unlike the other short-form entries, the object returned by add is configured further
        // here with setMask, setOffset and setIndividual. The chain's result is not kept.
        builder.add(CONFIGURATION_ROM_VCXO_TYPE, 0xF088)
                .setMask(0x00F)
                .setOffset(16)
                .setIndividual(true);

        // This group uses addresses from 0x1020 to 0x10FC, lower than the 0x8000 to 0xF088 range
        // above.
        builder.add(RECORD_LENGTH, 0x1020);

        // 0x03FF covers bits 0 to 9, so the named field ranges over 0 to 1023.
        builder
                .add(rb.setType(AGGREGATE_EVENT_COUNT)
                        .setAddress(0x1034)
                        .clear()
                        .add(new Functionality("event count", 0x03FF))
                        .create());

        // Chain with clear() and no Functionality entries, so this register is created with no
        // named masks.
        builder
                .add(rb.setType(PRE_TRIGGER)
                        .setAddress(0x1038)
                        .clear()
                        .create());

        // 0x007F covers bits 0 to 6, 0x0300 bits 8 and 9, and 0x1C00 bits 10 to 12. Bit 7 carries
        // no name.
        builder
                .add(rb.setType(CFD_SETTINGS)
                        .setAddress(0x103C)
                        .clear()
                        .add(new Functionality("Delay", 0x007F))
                        .add(new Functionality("Fraction", 0x0300))
                        .add(new Functionality("Int. points", 0x1C00))
                        .create());

        builder.add(SHORT_GATE, 0x1054);

        builder.add(LONG_GATE, 0x1058);

        builder.add(PRE_GATE, 0x105C);

        builder.add(DPP_TRG_THRESHOLD, 0x1060);

        builder.add(BASELINE_THRESHOLD, 0x1064);

        builder.add(BASELINE_TIMEOUT, 0x1068);

        builder.add(SHAPED_TRIGGER_WIDTH, 0x1070);

        builder.add(TRIGGER_HOLDOFF, 0x1074);

        builder.add(PSD_CUT_THRESHOLD, 0x1078);

        // 7 covers bits 0 to 2, 7 << 7 = 0x380 covers bits 7 to 9, 3 << 18 covers bits 18 and 19,
        // and 7 << 20 covers bits 20 to 22. The rest are single bits.
        builder
                .add(rb.setType(DPP_ALGORITHM_CONTROL)
                        .setAddress(0x1080)
                        .clear()
                        .add(new Functionality("CS", 7))
                        .add(new Functionality("CP", 1 << 4))
                        .add(new Functionality("DM", 1 << 6))
                        .add(new Functionality("EW", 7 << 7))
                        .add(new Functionality("PP", 1 << 16))
                        .add(new Functionality("STD", 1 << 17))
                        .add(new Functionality("TM", 3 << 18))
                        .add(new Functionality("BM", 7  << 20))
                        .add(new Functionality("ST", 1 << 24))
                        .add(new Functionality("PR", 1 << 25))
                        .add(new Functionality("PUR", 1 << 26))
                        .add(new Functionality("GC", 1 << 27))
                        .add(new Functionality("NC", 1 << 28))
                        .create());

        // Uses the same byte and nibble masks as ROC_FPGA_FIRMWARE_REVISION, at address 0x108C. It
        // is added before CHANNEL_STATUS at 0x1088, so the order of adds here does not follow
        // address order.
        builder
                .add(rb.setType(AMC_FIRMWARE_REVISION)
                        .setAddress(0x108C)
                        .clear()
                        .add(new Functionality("Min", 0x000000FF))
                        .add(new Functionality("Maj", 0x0000FF00))
                        .add(new Functionality("Day0", 0x000F0000))
                        .add(new Functionality("Day1", 0x00F00000))
                        .add(new Functionality("Month", 0x0F000000))
                        .add(new Functionality("Year", 0xF0000000))
                        .create());

        // Single-bit masks for bits 2, 5, 6, 7 and 8.
        builder
                .add(rb.setType(CHANNEL_STATUS)
                        .setAddress(0x1088)
                        .clear()
                        .add(new Functionality("BSY", 1 << 2))
                        .add(new Functionality("AF", 1 << 5))
                        .add(new Functionality("AC", 1 << 6))
                        .add(new Functionality("PD", 1 << 7))
                        .add(new Functionality("OTY", 1 << 8))
                        .create());

        builder.add(DC_OFFSET, 0x1098);

        builder.add(ADC_CONFIGURATION, 0x109C);

        builder.add(ADC_TEMPERATURE, 0x10A8);

        builder.add(ADC_DATA, 0x10FC);

        // A short-form entry further configured with setFactor(4), setMask(255) and setOffset(0)
        // on the object returned by add.
        builder.add(INPUT_DYNAMIC_RANGE, 0x10B4)
                .setFactor(4)
                .setMask(255)
                .setOffset(0);


        // Same bit layout as the trigger masks above for C0 to C7, with 3 << 8 covering bits 8 and
        // 9 and 7 << 10 covering bits 10 to 12. It is added last even though its address is
        // 0x8180.
        builder
                .add(rb.setType(TRIGGER_VALIDATION_MASK)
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
                        .add(new Functionality("OM", 3 << 8))
                        .add(new Functionality("ML", 7 << 10))
                        .add(new Functionality("GT", 1 << 28))
                        .add(new Functionality("IT", 1 << 29))
                        .add(new Functionality("ET", 1 << 30))
                        .add(new Functionality("ST", 1 << 31))
                        .create());

        // The returned map becomes the delegate of the instance built by the public constructor.
        // Each call builds a new one from fresh builders.
        return builder.build();
    }



}
