/*
 * Describes one configurable parameter: its id, type, category, numeric limits, step, default,
 * allowed values and unit. It also packs its boolean attributes into a single BitSet, which JAXB
 * reads and writes as bytes through getFlags/setFlags. Constructors chain from the three-argument
 * form through the five-argument form into the nine-argument one, which sets the defaults. Display
 * text comes from I18n keys "parameter.name." and "parameter.value.", with default names taken
 * from the server model reached through the CompassApp singleton. equals and hashCode cover every
 * field, including the flags.
 */
package it.caen.compass.model.parameters;

import it.caen.compass.CompassApp;
import it.caen.compass.model.I18n;
import it.caen.compass.services.server.ServerParameter;
import it.caen.compass.services.server.ServerParameterValue;

import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ParameterDescriptor<T> {

	/**
	 * Bit indexes into flags, where indexes 0 to 3 encode the level. BitSet.toByteArray stores bit
	 * i in byte i/8 at position i%8, so renumbering a constant changes the meaning of flags that
	 * have already been serialized.
	 */
	private static final int BOARD_FLAG = 0;
	private static final int GROUP_FLAG = 1;
	private static final int CHANNEL_FLAG = 2;
	private static final int VGA_FLAG = 3;
	private static final int VISIBLE_FLAG = 4;
	private static final int SOFTWARE_FLAG = 5;
	private static final int EDITABLE_IN_ACQUISITION_FLAG = 6;
	private static final int READONLY_FLAG = 7;
	private static final int LOCALIZED_FLAG = 8;
	private static final int MONITOR_FLAG = 9;
	private static final int TRANSIENT_FLAG = 10;
	private static final int READ_AT_CONNECTION_FLAG = 11;
	private static final int READ_FROM_ALL_CHANNELS_FLAG = 12;
	private static final int SOFTWARE_PSD_FLAG = 13;
	public static final String BOOLEAN_CATEGORY = "BOOLEANS";
	
	
	private String id;
	private ParameterType type;
	private ParameterCategory category;
	/**
	 * Excluded from field access so the BitSet itself is not marshalled; the annotated
	 * getFlags/setFlags pair carries it as a byte array instead.
	 */
	@XmlTransient
	private BitSet flags = new BitSet();
	private T step;
	private T minimum;
	private T maximum;
	private T defaultValue;
	/**
	 * When non-null, getLocalizedValue(Number) tries the server's named values before falling back
	 * to plain number formatting.
	 */
	private T[] values;
	private String udm;
	private int scaleOffset = 0;
	private int priority = 0;
	
	/**
	 * Key into the server model's parameter value map in getLocalizedValue(Number); it stays -1
	 * unless setListParamsValuesTypeCode is called.
	 */
	private int listParamsValuesTypeCode = -1;
	
	/**
	 * Decimal places used by getNumericValue; with the default 3, the value 2.5 is shown as
	 * "2.500" in the default locale's format.
	 */
	private int fractionalDigits = 3;
	 
	/**
	 * When true, getNumericValue prints numbers in hexadecimal instead of decimal.
	 */
	private boolean hexDisplay = false;

	
	 
	/**
	 * Used by JAXB and clone. With no flag bits set, the descriptor is not visible and getLevel
	 * reports BOARD.
	 */
	public ParameterDescriptor() {
	}

	
	/**
	 * Costruttore da passare al {@link ParameterDescriptorFactory}
	 *
	 * @param id
	 * @param type
	 * @param category
	 * @param step
	 * @param minimum
	 * @param maximum
	 * @param defaultValue
	 * @param values
	 * @param udm
	 */
	public ParameterDescriptor(String id, ParameterType type, ParameterCategory category,
									T step, T minimum, T maximum, T defaultValue, T[] values, String udm) {
		this.id = id;
		this.type = type;
		this.category = category;
		this.step = step;
		this.minimum = minimum;
		this.maximum = maximum;
		this.defaultValue = defaultValue;
		this.values = values;
		this.udm = udm;
		// Defaults for every chained constructor; the five-argument constructor overwrites level
		// and visibility after this runs.
		setVisible(true);
		setLocalized(true);
		setLevel(ParameterLevel.CHANNEL);
	}


	/**
	 * Delegates with visibility false and CHANNEL level.
	 */
	public ParameterDescriptor(String id, ParameterType type, ParameterCategory category) {
		this(id, type, category, false, ParameterLevel.CHANNEL);
	}


	/**
	 * Costruttore da passare al {@link ParameterDescriptorFactory}
	 *
	 * @param id
	 * @param type
	 * @param category
	 * @param visibility
	 * @param level
	 */
	public ParameterDescriptor(String id, ParameterType type, ParameterCategory category,
									boolean visibility, ParameterLevel level) {
		// Must run first, because it sets visible to true; the calls after it replace that default
		// with the caller's values.
		this(id, type, category, null, null, null, null, null, null);
		setLevel(level);
		setVisible(visibility);
	}


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ParameterType getType() {
		return type;
	}

	public void setType(ParameterType type) {
		this.type = type;
	}

	public ParameterCategory getCategory() {
		return category;
	}

	public void setCategory(ParameterCategory category) {
		this.category = category;
	}

	public int getListParamsValuesTypeCode() {
		return listParamsValuesTypeCode;
	}

	public void setListParamsValuesTypeCode(int typeCode) {
		this.listParamsValuesTypeCode = typeCode;
	}


	/**
	 * With no bits set this returns an empty array. The highest flag index is 13, so at most two
	 * bytes are produced.
	 */
	@XmlElement(name="flags")
	public byte[] getFlags() {
		return flags.toByteArray();
	}

	/**
	 * Replaces the whole bit set, so every flag, including the level bits, takes its state from
	 * the given bytes.
	 */
	public void setFlags(byte[] bytes) {
		flags = BitSet.valueOf(bytes);
	}

	public boolean isVisible() {
		return flags.get(VISIBLE_FLAG);
	}

	public void setVisible(boolean visible) {
		flags.set(VISIBLE_FLAG, visible);
	}


	/**
	 * Checks the bits in the order CHANNEL, GROUP, VGA, so if loaded bytes set several level bits,
	 * CHANNEL wins. BOARD_FLAG itself is never read; any case with none of the other three bits
	 * set reports BOARD.
	 */
	public ParameterLevel getLevel() {
		if ( flags.get(CHANNEL_FLAG) ) {
			return ParameterLevel.CHANNEL;
		}
		else if ( flags.get(GROUP_FLAG) ) {
			return ParameterLevel.GROUP;
		}
		else if ( flags.get(VGA_FLAG) ) {
			return ParameterLevel.VGA;
		}
		else {  // BoardFlag
			return ParameterLevel.BOARD;
		}
	}


	/**
	 * Each case clears the other three level bits, so after this call exactly one level bit is
	 * set. A null level throws NullPointerException when the switch runs.
	 */
	public void setLevel(ParameterLevel level) {
		switch (level) {
			case BOARD:
				flags.set(BOARD_FLAG, true);
				flags.set(GROUP_FLAG, false);
				flags.set(CHANNEL_FLAG, false);
				flags.set(VGA_FLAG, false);
				break;
			case GROUP:
				flags.set(BOARD_FLAG, false);
				flags.set(GROUP_FLAG, true);
				flags.set(CHANNEL_FLAG, false);
				flags.set(VGA_FLAG, false);
				break;
			case CHANNEL:
				flags.set(BOARD_FLAG, false);
				flags.set(GROUP_FLAG, false);
				flags.set(CHANNEL_FLAG, true);
				flags.set(VGA_FLAG, false);
				break;
			case VGA:
				flags.set(BOARD_FLAG, false);
				flags.set(GROUP_FLAG, false);
				flags.set(CHANNEL_FLAG, false);
				flags.set(VGA_FLAG, true);
				break;
			default:
		}
	}


	public boolean isSoftware() {
		return flags.get(SOFTWARE_FLAG);
	}

	public void setSoftware(boolean software) {
		flags.set(SOFTWARE_FLAG, software);
	}
	
	public boolean isSoftwarePsd() {
		return flags.get(SOFTWARE_PSD_FLAG);
	}


	public void setSoftwarePsd(boolean b) {
		this.flags.set(SOFTWARE_PSD_FLAG, b);
	}

	
	public boolean isReadOnly() {
		return flags.get(READONLY_FLAG);
	}

	public void setReadOnly(boolean readonly) {
		flags.set(READONLY_FLAG, readonly);
	}


	public boolean isEditableInAcquisition() {
		return flags.get(EDITABLE_IN_ACQUISITION_FLAG);
	}

	public void setEditableInAcquisition(boolean b) {
		this.flags.set(EDITABLE_IN_ACQUISITION_FLAG, b);
	}

	
	public boolean isLocalized() {
		return flags.get(LOCALIZED_FLAG);
	}


	public void setLocalized(boolean b) {
		this.flags.set(LOCALIZED_FLAG, b);
	}
	

	public boolean isMonitor() {
		return flags.get(MONITOR_FLAG);
	}
	

	public void setMonitor(boolean b) {
		this.flags.set(MONITOR_FLAG, b);
	}

	

	/**
	 * When set, Parameter.equals and Parameter.hashCode ignore the parameter's value and compare
	 * only descriptors.
	 */
	public boolean isTransient() {
		return flags.get(TRANSIENT_FLAG);
	}


	public void setTransient(boolean b) {
		flags.set(TRANSIENT_FLAG, b);
	}



	public boolean isReadAtConnection() {
		return this.flags.get(READ_AT_CONNECTION_FLAG);
	}


	public void setReadAtConnection(boolean b) {
		this.flags.set(READ_AT_CONNECTION_FLAG, b);
	}

	
	public boolean isReadFromAllChannels() {
		return this.flags.get(READ_FROM_ALL_CHANNELS_FLAG);
	}


	public void setReadFromAllChannels(boolean b) {
		this.flags.set(READ_FROM_ALL_CHANNELS_FLAG, b);
	}


	public T getStep() {
		return step;
	}

	public void setStep(T step) {
		this.step = step;
	}

	public T getMinimum() {
		return minimum;
	}

	public void setMinimum(T minimum) {
		this.minimum = minimum;
	}

	public T getMaximum() {
		return maximum;
	}

	public void setMaximum(T maximum) {
		this.maximum = maximum;
	}


	public T getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(T defaultValue) {
		this.defaultValue = defaultValue;
	}

	public T[] getValues() {
		return values;
	}

	public void setValues(T[] values) {
		this.values = values;
	}

	public String getUdm() {
		return udm;
	}

	public void setUdm(String udm) {
		this.udm = udm;
	}


	public int getScaleOffset() {
		return scaleOffset;
	}


	public void setScaleOffset(int scale) {
		this.scaleOffset = scale;
	}


	public int getPriority() {
		return priority;
	}


	public void setPriority(int priority) {
		this.priority = priority;
	}



	public int getFractionalDigits() {
		return fractionalDigits;
	}
	


	public void setFractionalDigits(int fractionalDigits) {
		this.fractionalDigits = fractionalDigits;
	}

	
	public boolean getHexDisplay() {
		return hexDisplay;
	}

	
	public void setHexDisplay(boolean h) {
		this.hexDisplay = h;
	}

	
    @SuppressWarnings("unchecked")
	public T parseValue(String o) {
    	if ( o == null ) {
    		return null;
    	}
		switch (getType()) {
			case BOOLEAN:
		    	if ( o.isEmpty() ) {
		    		return null;
		    	}
				return (T) Boolean.valueOf(Boolean.parseBoolean( o ));
			case DOUBLE:
		    	if ( o.isEmpty() ) {
		    		return null;
		    	}
				return (T) Double.valueOf(Double.parseDouble( o ));
			default:
				return (T) o;
		}
    }
	


	@Override
	public ParameterDescriptor clone() {
		ParameterDescriptor clone = new ParameterDescriptor();
		clone.setId(getId());
		clone.setCategory(getCategory());
		clone.setType(getType());
		clone.defaultValue = defaultValue;
		// A byte round trip gives the clone its own BitSet, so changing a flag on either copy does
		// not affect the other.
		clone.flags = BitSet.valueOf(flags.toByteArray());
		clone.maximum = maximum;
		clone.minimum = minimum;
		clone.scaleOffset = scaleOffset;
		clone.step = step;
		clone.udm = udm;
		clone.priority = priority;
		clone.listParamsValuesTypeCode = listParamsValuesTypeCode;
		clone.fractionalDigits = fractionalDigits;
		clone.hexDisplay = hexDisplay;
		if ( values != null ) {
			clone.values = Arrays.copyOf(values, values.length);
		}
		return clone;
	}

	
	/**
	 * A software parameter looks up "parameter.name.<id>" with the id as fallback. A hardware
	 * parameter is looked up by id in the server model: if it is absent the raw id is returned
	 * with no I18n lookup, otherwise the server's default name is the fallback.
	 */
	public String getLocalizedName() {
		if ( isSoftware() ) {
			return getI18nParameterName(getId(), getId());
		}
		ServerParameter sp = CompassApp.getInstance().getModel().getServerModel().getServerParameterById(getId());
		if ( sp == null ) {
			return getId();
		}
		return getI18nParameterName(getId(), sp.getDefaultName());
	}
	

	
	/**
	 * Same lookup as getLocalizedName but without I18n, so it returns the id or the server's
	 * default name.
	 */
	public String getName() {
		if ( isSoftware() ) {
			return getId();
		}
		ServerParameter sp = CompassApp.getInstance().getModel().getServerModel().getServerParameterById(getId());
		if ( sp == null ) {
			return getId();
		}
		return sp.getDefaultName();
	}

	
	
	/**
	 * Returns an empty array when values is null. T has no Number bound, so each element goes to
	 * the getLocalizedValue(Object) overload, which dispatches on getType().
	 */
	public String[] getLocalizedValues() {
		T[] arr = getValues();
		if ( arr == null ) {
			return new String[0];
		}
    	String[] result = new String[arr.length];
    	for(int i=0; i<arr.length; i++) {
			T t = arr[i];
    		result[i] = getLocalizedValue(t);
    	}
    	return result;
	}
	



	/**
	 * Ottieni il valore localizzato di un numero valido per il server
	 * @param number
	 */
	public <N extends Number> String getLocalizedValue(N number) {
		// The server list is searched only for non-software descriptors with values. Matching
		// compares doubleValue() exactly with each entry's value, so 2 matches an entry of 2.0 but
		// 2.0001 does not. The first match is translated through its id; if nothing matches, or
		// the list is null or empty, the number is formatted instead.
		if ( getValues() != null && ! isSoftware() ) {
			Map<Integer,List<ServerParameterValue>> map = CompassApp.getInstance().getModel().getServerModel().getParameterValueMap();
			List<ServerParameterValue> list = map.get(getListParamsValuesTypeCode());
			if ( ( list != null ) && ( ! list.isEmpty() )) {
				for(ServerParameterValue spv : list) {
					if ( number.doubleValue() == spv.getValue() ) {
						return getI18nParameterValue(spv.getId(), spv.getDefaultName());
					}
				}
			}
			return getNumericValue(number);
		}
		else {
			return getNumericValue(number);
		}
	}

	

	public String getLocalizedValue(Object value) {
		// Null gives "". BOOLEAN uppercases the value for both key and fallback, so Boolean.TRUE
		// looks up "parameter.value.TRUE". DOUBLE casts to Number and uses the overload above, so
		// a non-Number value throws ClassCastException. Other types use toString() as the key.
		if ( value == null ) {
			return "";
		}
		switch (getType()) {
			case BOOLEAN: {
				String str = getI18nParameterValue(value.toString().toUpperCase(), value.toString().toUpperCase());
				return str == null ? value.toString() : str;
			}
			case DOUBLE:
				return getLocalizedValue((Number) value);
			default: {
				String str = getI18nParameterValue(value.toString(), value.toString());
				return str == null ? value.toString() : str;
			}
		}
	}

	

	public String getNumericValue(Number number) {
		// Hex output truncates to a long and keeps a trailing space, so 255.7 becomes "0x000000FF
		// ". Otherwise the pattern is built from fractionalDigits: with 3, the value 1.23456
		// becomes "1.235".
		if ( hexDisplay ) {
			return String.format("0x%08X ", number.longValue());
		}
		return String.format("%." + getFractionalDigits() + "f", number.doubleValue());
	}



	@Override
	public String toString() {
		// For id X at CHANNEL level, visible, with unit V, this gives "{X[ CHANNEL VISIBLE V]}".
		// "_PSD" is appended with no space, so it joins " SOFTWARE" when both flags are set.
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append(getId());
		sb.append('[');
		sb.append(" ").append(getLevel().name());
		if ( isSoftware() ) {
			sb.append(" SOFTWARE");
		}
		if ( isSoftwarePsd() ) {
			sb.append("_PSD");
		}
		if ( isVisible() ) {
			sb.append(" VISIBLE");
		}
		if ( getUdm() != null ) {
			sb.append(' ').append(getUdm());
		}
		sb.append("]}");
		return sb.toString();
	}


	/**
	 * Like toString, but adds type details and closes with "}" only. DOUBLE casts the limits and
	 * step to Double. TEXT lists values separated by commas, showing null elements as empty. No
	 * type detail is added when values is null or the type is not one of the three cases.
	 */
	public String getDescription() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append(getId());
		switch(getType()) {
			case BOOLEAN:
				sb.append("[FALSE,TRUE]");
				break;
			case DOUBLE:
				sb.append(String.format("DOUBLE[min=%.2f, max=%.2f, step=%.2f]", (Double) getMinimum(), (Double) getMaximum(), (Double) getStep()));
				break;
			case TEXT:
				if ( values != null ) {
					sb.append("[");
					for(int i=0; i<values.length; i++) {
						if ( i > 0 ) {
							sb.append(",");
						}
						if ( values[i] != null ) {
							sb.append(values[i].toString());
						}
					}
					sb.append("]");
				}
				break;
		}
		sb.append(" ").append(getLevel().name());
		if ( isSoftware() ) {
			sb.append(" SOFTWARE");
		}
		if ( isSoftwarePsd() ) {
			sb.append("_PSD");
		}
		if ( isVisible() ) {
			sb.append(" VISIBLE");
		}
		if ( getUdm() != null ) {
			sb.append(' ').append(getUdm());
		}
		sb.append("}");
		return sb.toString();
	}

	
	/**
	 * Prefixes the key so that parameter names and value labels use separate I18n namespaces; def
	 * is passed through as the fallback text.
	 */
	private String getI18nParameterName(String key, String def) {
		return I18n.getString("parameter.name." + key, def);
	}


	private String getI18nParameterValue(String key, String def) {
		return I18n.getString("parameter.value." + key, def);
	}


	/**
	 * Hashes the same fields that equals compares, using deepHashCode for values to match
	 * deepEquals. Changing any field after the descriptor is placed in a hash-based collection
	 * changes its hash.
	 */
	@Override
	public int hashCode() {
		int hash = 3;
		hash = 23 * hash + Objects.hashCode(this.id);
		hash = 23 * hash + Objects.hashCode(this.type);
		hash = 23 * hash + Objects.hashCode(this.category);
		hash = 23 * hash + Objects.hashCode(this.flags);
		hash = 23 * hash + Objects.hashCode(this.step);
		hash = 23 * hash + Objects.hashCode(this.minimum);
		hash = 23 * hash + Objects.hashCode(this.maximum);
		hash = 23 * hash + Objects.hashCode(this.defaultValue);
		hash = 23 * hash + Arrays.deepHashCode(this.values);
		hash = 23 * hash + Objects.hashCode(this.udm);
		hash = 23 * hash + this.scaleOffset;
		hash = 23 * hash + this.priority;
		hash = 23 * hash + this.listParamsValuesTypeCode;
		hash = 23 * hash + this.fractionalDigits;
		hash = 23 * hash + (this.hexDisplay ? 1 : 0);
		return hash;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ParameterDescriptor<?> other = (ParameterDescriptor<?>) obj;
		if (!Objects.equals(this.id, other.id)) {
			return false;
		}
		if (this.scaleOffset != other.scaleOffset) {
			return false;
		}
		if (this.priority != other.priority) {
			return false;
		}
		if (this.listParamsValuesTypeCode != other.listParamsValuesTypeCode) {
			return false;
		}
		if (this.fractionalDigits != other.fractionalDigits) {
			return false;
		}
		if (this.hexDisplay != other.hexDisplay) {
			return false;
		}
		if (!Objects.equals(this.udm, other.udm)) {
			return false;
		}
		if (this.type != other.type) {
			return false;
		}
		if (this.category != other.category) {
			return false;
		}
		if (!Objects.equals(this.flags, other.flags)) {
			return false;
		}
		if (!Objects.equals(this.step, other.step)) {
			return false;
		}
		if (!Objects.equals(this.minimum, other.minimum)) {
			return false;
		}
		if (!Objects.equals(this.maximum, other.maximum)) {
			return false;
		}
		if (!Objects.equals(this.defaultValue, other.defaultValue)) {
			return false;
		}
		if (!Arrays.deepEquals(this.values, other.values)) {
			return false;
		}
		return true;
	}


	
	
}
