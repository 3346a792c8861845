package it.caen.compass.model.parameters.udm;

import java.util.logging.Logger;

/**
 * Unit of measure.
 */
public enum UnitOfMeasure {

  /** Unknown unit of measure */
  UNKNOWN   ("", "UOM_UNKNOWN", -1),
  /** Samples */
  SAMPLES   ("samples", "UOM_SAMPLE", 0),
  /** Nano seconds */
  NANOS     ("ns", "UOM_NANOS", 1, -9),
  /** LSB */
  LSB       ("lsb", "UOM_LSB", 2),
  /** Adimensional */
  ADIMENSIONAL("", "UOM_ADIM", 3),
  /** Byte */
  BYTE      ("byte", "UOM_BYTE", 4),
  /** Count */
  COUNT     ("count", "UOM_COUNT", 5),
  /** Volts */
  VOLTS     ("V", "UOM_VOLTS", 6),
  /** FC LSB */
  FC_LSB    ("fc lsb", "UOM_FC_LSB", 7),
  /** Percent */
  PERCENT   ("%", "UOM_PERCENT", 8),
  /** Degree celsius */
  CELSIUS   ("\u00B0", "UOM_CELSIUS", 9),
  /** Micro ampere */
  MICROA    ("\u00B5A", "UOM_MICROA", 10),
  /** Milliseconds */
  MILLIS    ("ms", "UOM_MILLIS", 11),
  /** Ampere */
  AMPERE    ("A", "UOM_AMPERE", 12),
  /** Seconds */
  SECOND    ("s", "UOM_SECOND", 13),
  /** Counts per second  */
  CPS       ("cps", "UOM_CPS", 14),
  /** Kilo counts per second  */
  KILOCPS   ("kcps", "UOM_KILOCPS", 15),
  /** Channel */
  CHANNEL   ("ch", "UOM_CHANNEL", 16),
  /** Electronvolts */
  EV        ("eV", "UOM_EV", 17),
  /** KiloEV */
  KEV       ("keV", "UOM_KEV", 18),
  /** Microseconds */
  MICROS    ("\u00B5s", "UOM_MICROS", 19),
  /** Volt per second */
  VOLTPERS  ("V/s", "UOM_VOLTPERS", 20),
  /** Bins */
  BINS      ("bins", "UOM_BINS", 21),
  /** Resistance */
  OHM       ("\u03A9", "UOM_OHM", 22),
  /** Hertz */
  HERTZ     ("Hz", "UOM_HERTZ", 23),
  /** Decibels */
  DECIBEL   ("dB", "UOM_DB", 24);

  private final int scale;
  private final String id;
  private final int code;
  private final String tag;

  private final static Logger LOG = Logger.getLogger(UnitOfMeasure.class.getName());

   /**
   *
   * Creates a new <CODE>UnitOfMeasure</CODE> with scale 1.
   *
   * @param tag the printable symbol of the unit of measure.
   * @param id the machinereadable identifier.
   * @param code the unique numeric code.
   */
  private UnitOfMeasure(String tag, String id, int code) {
    this(tag, id, code, 1);
  }

  private UnitOfMeasure(String tag, String id, int code, int scale) {
    this.id = id;
    this.code = code;
    this.tag = tag;
    this.scale = scale;
  }

  public String getId() {
    return id;
  }

  public int getCode() {
    return code;
  }

  public String getTag() {
    return tag;
  }

  public int getScale() {
    return scale;
  }

  public static UnitOfMeasure getById(String id) {
    for (UnitOfMeasure udm : values()) {
      if (udm.getId().equals(id))
        return udm;
    }
    LOG.warning("Invalid unit of measure id: " + id);
    return UNKNOWN;
  }

  public static UnitOfMeasure getByCode(int code) {
    for (UnitOfMeasure udm : values()) {
      if (udm.getCode() == code)
        return udm;
    }
    LOG.warning("Invalid unit of measure code: " + code);
    return UNKNOWN;
  }

}
