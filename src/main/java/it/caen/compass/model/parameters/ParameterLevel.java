package it.caen.compass.model.parameters;

/**
 * Livello del parametro:
 * - board: un singolo parametro per tutta la scheda
 * - vga: un parametro per tutti i canali del vga group
 * - group: un parametro per tutti i canali del group
 * - channel: il parametro è per il singolo canale
 */
public enum ParameterLevel {
    BOARD, GROUP, CHANNEL, VGA
}
