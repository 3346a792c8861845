package it.caen.compass.model.parameters;

/**
 * Factory per la creazione dei descrittori di parametro
 * @see ParameterDescriptor
 */
public class ParameterDescriptorFactory {

	/**
	 * Metodo generico di creazione dei descrittori di parametro
	 *
	 * @param id id del parametro
	 * @param type tipo del parametro
	 * @param category gruppo
	 * @param step step (incremento) del parametro
	 * @param minimum valore minimo
	 * @param maximum valore massimo
	 * @param defaultValue valore di default
	 * @param values vettore di valori
	 * @param udm unità di misura
	 * @return il ParameterDescriptor con i dati passati
	 */
	public static <T> ParameterDescriptor<T> createDescriptor(String id, ParameterType type,
						ParameterCategory category, T step, T minimum, T maximum, T defaultValue, T[] values, String udm) {
		return new ParameterDescriptor<T>(id, type, category, step, minimum, maximum, defaultValue, values, udm);
	}
	

	/**
	 * Costruttore "rapido" per un parametro di tipo booleano
	 *
	 * @param id id del parametro
	 * @param category gruppo
	 * @return il ParameterDescriptor di tipo Boolean
	 */
	public static ParameterDescriptor<Boolean> createBooleanDescriptor(String id, ParameterCategory category) {
		return new ParameterDescriptor<Boolean>(id, ParameterType.BOOLEAN, category, null, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, null, null);
	}
	

	/**
	 * Costruttore "rapido" per un parametro di tipo double
	 *
	 * @param id id del parametro
	 * @param category gruppo
	 * @return il ParameterDescriptor con parametro passato e i valori di default
	 */
	public static ParameterDescriptor<Double> createDoubleDescriptor(String id, ParameterCategory category) {
		return createDoubleDescriptor(id, category, Double.valueOf(Double.MIN_VALUE), Double.valueOf(Double.MAX_VALUE), Double.valueOf(0.0));
	}


	/**
	 * Costruttore "rapido" per un parametro di tipo double partendo da un vettore di valori possibili
	 *
	 * @param id id del parametro
	 * @param category gruppo
	 * @param values vettore dei possibili valori
	 * @return il ParameterDescriptor
	 */
	public static ParameterDescriptor<Double> createDoubleDescriptor(String id, ParameterCategory category, Double[] values) {
		return new ParameterDescriptor<Double>(id, ParameterType.DOUBLE, category, Double.valueOf(1.0), null, null, values[0], values, null);
	}


	/**
	 * Costruttore "rapido" per un parametro di tipo double partendo da un vettore di valori possibili
	 *
	 * @param id id del parametro
	 * @param category gruppo
	 * @param value valore di default
	 * @param values vettore dei possibili valori
	 * @return il ParameterDescriptor
	 */
	public static ParameterDescriptor<Double> createDoubleDescriptor(String id, ParameterCategory category, Double value, Double[] values) {
		return new ParameterDescriptor<Double>(id, ParameterType.DOUBLE, category, Double.valueOf(1.0), null, null, value, values, null);
	}
	


	/**
	 * Costruttore "rapido" per un parametro di tipo double partendo da minimo, massimo e valore di default
	 *
	 * @param id id del parametro
	 * @param category gruppo
	 * @param min minimo
	 * @param max massimo
	 * @param value valore di default
	 * @return il ParameterDescriptor
	 */
	public static ParameterDescriptor<Double> createDoubleDescriptor(String id, ParameterCategory category, Double min, Double max, Double value) {
		return new ParameterDescriptor<Double>(id, ParameterType.DOUBLE, category, Double.valueOf(1.0), min, max, value, null, null);
	}
	
	

	/**
	 * Costruttore "rapido" per un parametro di tipo double partendo dal minimo e dal massimo
	 *
	 * @param id id del parametro
	 * @param category gruppo
	 * @param min minimo
	 * @param max massimo
	 * @return il ParameterDescriptor
	 */
	public static ParameterDescriptor<Double> createDoubleDescriptor(String id, ParameterCategory category, Double min, Double max) {
		return new ParameterDescriptor<Double>(id, ParameterType.DOUBLE, category, Double.valueOf(1.0), min, max, min, null, null);
	}



	/**
	 * Costruttore "rapido" per un parametro di tipo stringa
	 *
	 * @param id
	 * @param category
	 */
	public static ParameterDescriptor<String> createStringDescriptor(String id, ParameterCategory category) {
		return createStringDescriptor(id, category, "");
	}


	
	/**
	 * Costruttore "rapido" per un parametro di tipo stringa
	 *
	 * @param id
	 * @param category
	 * @param defaultString
	 */
	public static ParameterDescriptor<String> createStringDescriptor(String id, ParameterCategory category, String defaultString) {
		return new ParameterDescriptor<String>(id, ParameterType.TEXT, category, null, null, null, defaultString, null, null);
	}


	/**
	 * Costruttore "rapido" che riceve id, type, category, visibility, level (flags)
	 * @param id
	 * @param type
	 * @param category
	 * @param visibility
	 * @param level
	 */
	public static ParameterDescriptor createDescriptor(String id, ParameterType type, ParameterCategory category, boolean visibility, ParameterLevel level) {
		return new ParameterDescriptor(id, type, category, visibility, level);
	}
	


}
