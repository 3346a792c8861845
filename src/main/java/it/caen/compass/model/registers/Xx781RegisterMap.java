/*
 * Holds the register layout of one board model as a map from Register to Integer. The map is built
 * once per instance by createMap and then reached only through delegation. Every Map operation,
 * the default ones such as compute and merge included, is forwarded unchanged to the wrapped
 * RegisterMap, so results on missing keys or odd input are whatever that map gives. createMap
 * first feeds a RegisterMapBuilder board-wide registers, then changes builder settings and adds
 * the 0x1xxx registers, then changes settings again for one last entry. clone clones the wrapped
 * map and wraps the result, so the copy keeps this class's type.
 */
package it.caen.compass.model.registers;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Adds no checks or state beyond the wrapped map; the layout lives in createMap and the map
 * behaviour in whatever RegisterMap the builder returns.
 */
public class Xx781RegisterMap
    implements RegisterMap {


  /**
   * The only state, set once by a constructor; each public method reads or writes through it.
   */
  private final RegisterMap delegate;


  /**
   * Each call runs createMap again with new builder objects, so every instance made this way gets
   * its layout built from scratch.
   */
  public Xx781RegisterMap() {
    delegate = createMap();
  }


  /**
   * Used only by clone, to wrap an existing map without running createMap.
   */
  private Xx781RegisterMap(RegisterMap delegate) {
    this.delegate = delegate;
  }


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
   * Takes Object as Map requires and returns exactly what the delegate returns; getOrDefault is
   * the call to use when an absent register should yield a fixed value.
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
   * keySet, values and entrySet return the delegate's own views; under the Map contract these are
   * backed by the map, so removing through them changes this map too.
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
  public Set<Entry<Register, Integer>> entrySet() {
    return delegate.entrySet();
  }


  @Override
  public Integer getOrDefault(Object key, Integer defaultValue) {
    return delegate.getOrDefault(key, defaultValue);
  }


  /**
   * forEach and the default Map methods after it are overridden to forward, so the delegate's own
   * versions run rather than the interface defaults.
   */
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
   * Wraps delegate.clone() with the private constructor, so the layout is not rebuilt; how far the
   * copy is independent of this map depends on the delegate's clone.
   */
  @Override
  public RegisterMap clone() {
    return new Xx781RegisterMap(delegate.clone());
  }


  /**
   * Builds the whole layout in one fluent chain on the builder. An entry is either add(type,
   * address) for a plain register or a Register made by rb with a type, an address and named
   * Functionality bit masks.
   */
  private RegisterMap createMap() {
    // One builder reused for every described register: each use sets type and address again, and
    // most entries with functionalities call clear() before adding theirs.
    RegisterBuilder rb = new RegisterBuilderImpl();
    // Collects the entries in call order; the settings calls between adds are part of that order,
    // and build() at the end produces the map.
    RegisterMapBuilder builder = new RegisterMapBuilderImpl();
    // Each Functionality pairs a label with the mask of the bits it covers; AP1 0x3000 is bits 12
    // and 13, DP1 0xF00000 is bits 20 to 23, and (1 << 8) - 1 is 0xFF, bits 0 to 7. Shifts into
    // bit 31 overflow int: 1 << 31 is -2147483648 and 0xF << 28 is negative too, yet their
    // patterns 0x80000000 and 0xF0000000 still mark the top bits. Likewise 0x3 << 4 is 0x30 and
    // 0x3 << 10 is 0xC00.
    builder
      .add(rb.setType(RegisterType.BOARD_CONFIGURATION)
             .setAddress(0x8000)
             .add(new Functionality("TP", 4))
             .add(new Functionality("IT", 0x100))
             .add(new Functionality("DT", 0x800))
             .add(new Functionality("AP1", 0x3000))
             .add(new Functionality("AP2", 0xC000))
             .add(new Functionality("WF", 0x10000))
             .add(new Functionality("EM", 0x20000))
             .add(new Functionality("TS", 0x40000))
             .add(new Functionality("DP1", 0xF00000))
             .add(new Functionality("FW", 0x1000000))
             .create())
      .add(rb.setType(RegisterType.BOARD_CONFIGURATION_BIT_SET)
             .setAddress(0x8004)
             .create())
      .add(rb.setType(RegisterType.BOARD_CONFIGURATION_BIT_CLEAR)
             .setAddress(0x8008)
             .create())
      .add(rb.setType(RegisterType.AGGREGATE_EVENT_COUNT)
             .setAddress(0x8034)
             .clear()
             .add(new Functionality("event count", 0x1FF))
             .create())
      .add(RegisterType.AGGREGATE_ORGANIZATION, 0x800C)
      .add(RegisterType.RECORD_LENGTH, 0x8020)
      .add(rb.setType(RegisterType.ACQUISITION_CONTROL)
             .setAddress(0x8100)
             .clear()
             .add(new Functionality("Start", 3))
             .add(new Functionality("Arm", 4))
             .add(new Functionality("TCM", 8))
             .add(new Functionality("CS", 0x40))
             .add(new Functionality("LBE", 0x100))
             .add(new Functionality("LVE", 0x200))
             .add(new Functionality("LRE", 0x800))
             .create())
      .add(RegisterType.ACQUISITION_STATUS, 0x8104)
      .add(RegisterType.SOFTWARE_TRIGGER, 0x8108)
      .add(rb.setType(RegisterType.GLOBAL_TRIGGER_MASK)
             .setAddress(0x810C)
             .clear()
             .add(new Functionality("Ch trg", (1 << 8) - 1))
             .add(new Functionality("Maj Wnw", 0xF << 20))
             .add(new Functionality("Maj Lvl", 0xF << 24))
             .add(new Functionality("LVDS", 1 << 29))
             .add(new Functionality("Sfw", 1 << 30))
             .add(new Functionality("Ext", 1 << 31))
             .create())
      .add(rb.setType(RegisterType.FRONT_PANEL_TRGOUT_ENABLE_MASK)
             .setAddress(0x8110)
             .clear()
             .add(new Functionality("Ch trg", (1 << 8) - 1))
             .add(new Functionality("Logic", 0x3 << 4))
             .add(new Functionality("Maj", 0x3 << 10))
             .add(new Functionality("LVDS", 1 << 29))
             .add(new Functionality("Ext trg", 1 << 30))
             .add(new Functionality("Sfw trg", 1 << 31))
             .create())
      .add(RegisterType.LVDS_IO_DATA, 0x8118)
      .add(RegisterType.FRONT_PANEL_IO_CONTROL, 0x811C)
      .add(RegisterType.CHANNEL_ENABLE_MASK, 0x8120)
      .add(rb.setType(RegisterType.ROC_FPGA_FIRMWARE_REVISION)
             .setAddress(0x8124)
             .clear()
             .add(new Functionality("Min", 0XFF))
             .add(new Functionality("Maj", 0xFF << 8))
             .add(new Functionality("Day0", 0xF << 16))
             .add(new Functionality("Day1", 0xF << 20))
             .add(new Functionality("Month", 0xF << 24))
             .add(new Functionality("Year", 0xF << 28))
             .create())
      .add(RegisterType.MONITOR_DAC_CONTROL, 0x8138)
      .add(rb.setType(RegisterType.BOARD_INFO)
             .setAddress(0x8140)
             .clear()
             .add(new Functionality("Family", 0xFF))
             .add(new Functionality("Mem. size", 0xFF << 8))
             .add(new Functionality("Ch. count", 0xFF << 16))
             .create())
      .add(RegisterType.MONITOR_DAC_MODE, 0x8144)
      .add(RegisterType.EVENT_SIZE, 0x814C)
      .add(RegisterType.TIME_BOMB, 0x8158)
      .add(RegisterType.RUN_START_STOP_DELAY, 0x8170)
      .add(RegisterType.BOARD_FAILURE_STATUS, 0x8178)
      .add(RegisterType.DISABLE_EXTERNAL_TRIGGER, 0x817C)
      .add(RegisterType.FRONT_PANEL_LVDS_IO_NEW_FEATURES, 0x81A0)
      .add(RegisterType.READOUT_CONTROL, 0xEF00)
      .add(RegisterType.READOUT_STATUS, 0xEF04)
      .add(RegisterType.VME_GEO_ADDRESS, 0xEF08)
      .add(RegisterType.VME_MULTICAST_CONTROL, 0xEF0C)
      .add(RegisterType.VME_ADDRESS_RELOCATION, 0xEF10)
      .add(RegisterType.VME_INTERRUPT_ID, 0xEF14)
      .add(RegisterType.READOUT_INTERRUPT_CONDITION, 0xEF18)
      .add(RegisterType.READOUT_BLT_AGGREGATE_NUMBER, 0xEF1C)
      .add(RegisterType.DUMMY, 0xEF20)
      .add(RegisterType.SOFTWARE_RESET, 0xEF24)
      .add(RegisterType.SOFTWARE_CLEAR, 0xEF28)
      .add(RegisterType.CONFIGURATION_RELOAD, 0xEF34)
      .add(RegisterType.CONFIGURATION_ROM_CHECKSUM, 0xF000)
      .add(RegisterType.CONFIGURATION_ROM_CHECKSUM_LENGTH_BYTE2, 0xF004)
      .add(RegisterType.CONFIGURATION_ROM_CHECKSUM_LENGTH_BYTE1, 0xF008)
      .add(RegisterType.CONFIGURATION_ROM_CHECKSUM_LENGTH_BYTE0, 0xF00C)
      .add(RegisterType.CONFIGURATION_ROM_CONSTANT_BYTE2, 0xF010)
      .add(RegisterType.CONFIGURATION_ROM_CONSTANT_BYTE1, 0xF014)
      .add(RegisterType.CONFIGURATION_ROM_CONSTANT_BYTE0, 0xF018)
      .add(RegisterType.CONFIGURATION_ROM_C_CODE, 0xF01C)
      .add(RegisterType.CONFIGURATION_ROM_R_CODE, 0xF020)
      .add(RegisterType.CONFIGURATION_ROM_IEEE_OUI_BYTE2, 0xF024)
      .add(RegisterType.CONFIGURATION_ROM_IEEE_OUI_BYTE1, 0xF028)
      .add(RegisterType.CONFIGURATION_ROM_IEEE_OUI_BYTE0, 0xF02C)
      .add(RegisterType.CONFIGURATION_ROM_BOARD_VERSION, 0xF030)
      .add(RegisterType.CONFIGURATION_ROM_BOARD_FORM_FACTOR, 0xF034)
      .add(RegisterType.CONFIGURATION_ROM_BOARD_ID_BYTE1, 0xF038)
      .add(RegisterType.CONFIGURATION_ROM_BOARD_ID_BYTE0, 0xF03C)
      .add(RegisterType.CONFIGURATION_ROM_PCB_REVISION_BYTE3, 0xF040)
      .add(RegisterType.CONFIGURATION_ROM_PCB_REVISION_BYTE2, 0xF044)
      .add(RegisterType.CONFIGURATION_ROM_PCB_REVISION_BYTE1, 0xF048)
      .add(RegisterType.CONFIGURATION_ROM_PCB_REVISION_BYTE0, 0xF04C)
      .add(RegisterType.CONFIGURATION_ROM_FLASH_TYPE, 0xF050)
      .add(RegisterType.CONFIGURATION_ROM_BOARD_SERIAL_NUMBER_BYTE1, 0xF080)
      .add(RegisterType.CONFIGURATION_ROM_BOARD_SERIAL_NUMBER_BYTE0, 0xF084)
      .add(RegisterType.CONFIGURATION_ROM_VCXO_TYPE, 0xF088)
      .setMask(0xF)
      .setOffset(16)
      .setIndividual(true)
      .add(RegisterType.AGGREGATE_EVENT_COUNT, 0x1034)
      .add(rb.setType(RegisterType.PRE_TRIGGER)
             .clear()
             .add(new Functionality("samples", 0x1FF))
             .setAddress(0x1038)
             .create())
      .add(RegisterType.DATA_FLUSH, 0x103C)
      .add(RegisterType.STOP_ACQUISITION, 0x1040)
      .add(RegisterType.RCCR2_SMOOTHING_FACTOR, 0x1054)
      .add(RegisterType.INPUT_RISE_TIME, 0x1058)
      .add(RegisterType.TRAPEZOID_RISE_TIME, 0x105C)
      .add(RegisterType.TRAPEZOID_FLAT_TOP, 0x1060)
      .add(RegisterType.PEAKING_TIME, 0x1064)
      .add(RegisterType.DECAY_TIME, 0x1068)
      .add(RegisterType.RISE_TIME_VALIDATION_WINDOW, 0x1070)
      .add(RegisterType.TRIGGER_HOLDOFF, 0x1074)
      .add(RegisterType.PEAK_HOLDOFF, 0x1078)
      .add(RegisterType.BASELINE_HOLDOFF, 0x107C)
      .add(RegisterType.DPP_ALGORITHM_CONTROL, 0x1080)
      .add(RegisterType.SHAPED_TRIGGER_WIDTH, 0x1084)
      .add(RegisterType.CHANNEL_ENABLE_MASK, 0x1088)
      .add(rb.setType(RegisterType.AMC_FIRMWARE_REVISION)
             .setAddress(0x108C)
             .clear()
             .add(new Functionality("Min", 0XFF))
             .add(new Functionality("Maj", 0xFF << 8))
             .add(new Functionality("Day0", 0xF << 16))
             .add(new Functionality("Day1", 0xF << 20))
             .add(new Functionality("Month", 0xF << 24))
             .add(new Functionality("Year", 0xF << 28))
             .create())
      .add(RegisterType.DC_OFFSET, 0x1098)
      .add(RegisterType.INPUT_DYNAMIC_RANGE, 0x10B4)
      .setFactor(4)
      .setMask(0xFF)
      .setOffset(0)
      .add(RegisterType.TRIGGER_VALIDATION_MASK, 0x8180);
    // Runs after the whole chain. The 0x1xxx entries come after setMask(0xF), setOffset(16) and
    // setIndividual(true), and the final TRIGGER_VALIDATION_MASK at 0x8180 after setFactor(4),
    // setMask(0xFF) and setOffset(0). Moving an add across one of these calls therefore changes
    // which settings the builder last received before it. AGGREGATE_EVENT_COUNT and
    // CHANNEL_ENABLE_MASK are each added twice, at 0x8034 and 0x1034 and at 0x8120 and 0x1088,
    // once before those settings and once after.
    return builder.build();
  }

}
