/*
 * Routes statistics lines to board, channel and virtual-channel models, but only while running. It
 * holds a no-op idle handler and a working running handler and forwards each parse to whichever is
 * current. setRunning swaps them and isRunning reports which is active; all three are synchronized
 * on this object, so a swap cannot interleave with a parse in progress. The statistic name in
 * token 3 is translated through a fixed map into a property name that picks a setter, and the
 * value in token 4 is parsed as a double.
 */
package it.caen.compass.services.handlers;

import it.caen.compass.CompassApp;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.VirtualChannelsModel;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class StatisticsProcessOutputHandler extends AbstractProcessOutputHandler {

    private static final Logger LOG = Logger.getLogger(StatisticsProcessOutputHandler.class.getName());
    public static final String KEY = "STAT";
    private final ProcessOutputHandler idle;
    private final ProcessOutputHandler running;
    /**
     * Only ever idle or running.
     */
    private ProcessOutputHandler current;
    /**
     * Maps the names in token 3 to the property names the switch below expects; most map to
     * themselves, while short ones such as "pur" become "pileUpRejections". A name absent from the
     * map yields null and the line is dropped.
     */
    private final Map<String, String> map = new HashMap<>();

    public StatisticsProcessOutputHandler() {
        super(5);
        this.map.put("readoutRate", "readoutRate");
        this.map.put("inputRate", "inputRate");
        this.map.put("outputRate", "outputRate");
        this.map.put("throughput", "throughput");

        this.map.put("pur", "pileUpRejections");
        this.map.put("sat", "saturationRejections");
        this.map.put("ecut", "energyCut");
        this.map.put("psdcut", "psdCut");
        this.map.put("tcut", "timeCut");
        this.map.put("singles", "coincidenceRejections");
        this.map.put("virtualChannelInputRate", "virtualChannelInputRate");
        this.map.put("virtualChannelOutputRate", "virtualChannelOutputRate");

        idle = new NoopProcessOutputHandler();
        // Reads map from the enclosing instance; the constructor fills map before this handler can
        // be reached through parse.
        running = new AbstractProcessOutputHandler(5) {
            @Override
            public void parse(String... tokens) {

                super.parse(tokens);

                String bid = tokens[1];
                int cid = -1;
                // A null or empty channel token leaves cid at -1, which board-level readoutRate
                // never reads.
                if (tokens[2] != null && !tokens[2].isEmpty()) {
                    cid = Integer.parseInt(tokens[2]);
                }
                String propertyName = map.get(tokens[3]);
                String propertyValue = tokens[4];

                handle(bid, cid, propertyName, propertyValue);
            }

            private void handle(String bid, int cid, String propertyName, String propertyValue) {
                // Unmapped statistics end here without a log or an error.
                if (propertyName == null || propertyName.isEmpty()) {
                    return;
                }

                switch (propertyName) {
                    case "readoutRate":
                        setBoardReadoutRate(bid, propertyValue);
                        break;
                    case "inputRate":
                        setChannelInputRate(bid, cid, propertyValue);
                        break;
                    case "outputRate":
                        setChannelOutputRate(bid, cid, propertyValue);
                        break;
                    case "throughput":
                        setChannelThroughput(bid, cid, propertyValue);
                        break;
                    case "pileUpRejections":
                        setChannelPileUpRejections(bid, cid, propertyValue);
                        break;
                    case "saturationRejections":
                        setChannelSaturationRejections(bid, cid, propertyValue);
                        break;
                    case "energyCut":
                        setChannelECut(bid, cid, propertyValue);
                        break;
                    case "psdCut":
                        setChannelPsdCut(bid, cid, propertyValue);
                        break;
                    case "timeCut":
                        setChannelTCut(bid, cid, propertyValue);
                        break;
                    case "coincidenceRejections":
                        setChannelCoincidenceRejections(bid, cid, propertyValue);
                        break;
                    case "virtualChannelInputRate":
                        setVirtualChannelInputRate(cid, propertyValue);
                        break;
                    case "virtualChannelOutputRate":
                        setVirtualChannelOutputRate(cid, propertyValue);
                        break;
                }
            }

            // Only readoutRate tolerates a missing board by logging and skipping it; channel
            // statistics go through getChannel, which throws instead.
            private void setBoardReadoutRate(String bid, String propertyValue) {
                Board board = getBoard(bid);
                if (board == null) {
                    LOG.warning("Board " + bid + " has not been found");
                    return;
                }
                final Double bytes = Double.parseDouble(propertyValue);
                board.getStatistics().setReadoutRate(bytes);
            }

            private void setChannelInputRate(String bid, int cid, String propertyValue) {
                // Each channel setter parses first, so a malformed number throws
                // NumberFormatException before any board or channel is looked up.
                final Double count = Double.parseDouble(propertyValue);
                getChannel(bid, cid).getStatistics().setInputRate(count);
            }

            private void setChannelOutputRate(String bid, int cid, String propertyValue) {
                final Double count = Double.parseDouble(propertyValue);
                getChannel(bid, cid).getStatistics().setOutputRate(count);
            }

            private void setChannelThroughput(String bid, int cid, String propertyValue) {
                final Double count = Double.parseDouble(propertyValue);
                getChannel(bid, cid).getStatistics().setThroughput(count);
            }

            private void setChannelPileUpRejections(String bid, int cid, String propertyValue) {
                final Double count = Double.parseDouble(propertyValue);
                getChannel(bid, cid).getStatistics().setPileUpRejections(count);
            }

            private void setChannelSaturationRejections(String bid, int cid, String propertyValue) {
                final Double count = Double.parseDouble(propertyValue);
                getChannel(bid, cid).getStatistics().setSaturationRejections(count);
            }

            private void setChannelECut(String bid, int cid, String propertyValue) {
                final Double count = Double.parseDouble(propertyValue);
                getChannel(bid, cid).getStatistics().setECut(count);
            }

            private void setChannelPsdCut(String bid, int cid, String propertyValue) {
                final Double count = Double.parseDouble(propertyValue);
                getChannel(bid, cid).getStatistics().setPsdCut(count);
            }

            private void setChannelTCut(String bid, int cid, String propertyValue) {
                final Double count = Double.parseDouble(propertyValue);
                getChannel(bid, cid).getStatistics().setTCut(count);
            }

            private void setChannelCoincidenceRejections(String bid, int cid, String propertyValue) {
                final Double count = Double.parseDouble(propertyValue);
                getChannel(bid, cid).getStatistics().setCoincidenceRejections(count);
            }

            // The rate is stored on the single virtual channels model from the configuration,
            // whatever cid holds.
            private void setVirtualChannelInputRate(int cid, final String propertyValue) {
                final Double count = Double.parseDouble(propertyValue);
                getVirtualChannel().getStatistics().setInputRate(count);
            }

            private void setVirtualChannelOutputRate(int cid, final String propertyValue) {
                final Double count = Double.parseDouble(propertyValue);
                getVirtualChannel().getStatistics().setOutputRate(count);
            }

            private Board getBoard(String bid) {
                return CompassApp.getInstance().getModel().getConfiguration().getBoardById(bid);
            }

            // An unknown board id throws IllegalArgumentException; cid is used as a position in
            // the board's channel list.
            private Channel getChannel(String bid, int cid) {
                Board board = getBoard(bid);
                if (board == null) {
                    throw new IllegalArgumentException("invalid board id " + bid);
                }
                return getBoard(bid).getChannelList().get(cid);
            }

            private VirtualChannelsModel getVirtualChannel() {
                return CompassApp.getInstance().getModel().getConfiguration().getVirtualChannelsModel();
            }
        };
        // Start idle, so statistics arriving before setRunning(true) are discarded.
        current = idle;
    }

    public synchronized boolean isRunning() {
        return current == running;
    }

    /**
     * Passing false returns to the no-op handler, so later statistics lines are ignored.
     */
    public synchronized void setRunning(boolean on) {
        if (on) {
            current = running;
        } else {
            current = idle;
        }
    }

    @Override
    public synchronized void parse(String... tokens) {
        // Runs under the same lock as setRunning, so each line is handled entirely by one mode.
        current.parse(tokens);
    }
}
