package it.caen.spectroscopy;

/**
 * Readout statistics of a board as reported by the server; the program reads none of them.
 */
public class BoardStatistics {

    public BoardStatistics(double readoutRate, double[] throughput) {
    }

}
