package it.caen.spectroscopy;

/**
 * Readout statistics of a board as reported by the server.
 */
public class BoardStatistics {

    private final double readoutRate;
    private final double[] throughput;

    public BoardStatistics(double readoutRate, double[] throughput) {
        this.readoutRate = readoutRate;
        this.throughput = throughput;
    }

}
