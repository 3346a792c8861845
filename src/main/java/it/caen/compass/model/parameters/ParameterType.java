package it.caen.compass.model.parameters;

/**
 * Tipi di parametri gestiti dall'applicazione
 */
public enum ParameterType {
    BOOLEAN ,DOUBLE , TEXT
}
