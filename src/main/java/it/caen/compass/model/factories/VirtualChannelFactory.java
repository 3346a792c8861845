/*
 * Builds a VirtualChannelModel from a configuration and, on a random coin flip, adds one channel
 * named "Virtual" and fills it with randomly chosen member channels and settings. A single
 * SecureRandom, created with the factory, is shared by every create call. Only the first board
 * that is both active and connected supplies the members. If the flip is false, no channel is
 * added.
 */
package it.caen.compass.model.factories;

import it.caen.compass.model.Board;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.VirtualChannelModel;

import java.security.SecureRandom;

public class VirtualChannelFactory {
    private final SecureRandom random;

    public VirtualChannelFactory() {
        this.random = new SecureRandom();
    }

    public VirtualChannelModel create(Configuration config) {
        VirtualChannelModel model = new VirtualChannelModel(config);

        // When this is false, the model is returned without a virtual channel.
        boolean createVirtualChannel = random.nextBoolean();
        if (createVirtualChannel) {
            model.addVirtualChannel("Virtual");
            // An empty list would skip the loop anyway, so this check does not change the result.
            if (!config.getBoardList().isEmpty()) {
                // Only the first active and connected board is used; without one the channel keeps its defaults
                for (Board board : config.getBoardList()) {
                    if (board.isActive() && board.isConnected()) {
                        // nextInt(n) yields 0..n-1, so with 8 channels numMembers is 1..8; a board
                        // reporting zero channels makes nextInt throw IllegalArgumentException.
                        int numMembers = 1 + random.nextInt(board.getChannelCount());
                        for (int i = 0; i < numMembers; i++) {
                            // Each member index is drawn on its own from 0..channelCount-1, so the
                            // same index can come up more than once.
                            model.getVirtualChannel("Virtual").addDPPChannel(board.getName(), random.nextInt(board.getChannelCount()));
                        }

                        // Multiplicity lands in 1..getSize(); with a size of 3 it is 1, 2 or 3.
                        model.getVirtualChannel("Virtual").setMultiplicity(1 + random.nextInt(model.getVirtualChannel("Virtual").getSize()));
                        // Each bin setting takes a uniformly chosen entry of its allowed-value
                        // table; the scatter table also feeds the PSD 2D bin, and the time table
                        // feeds both T and TOF.
                        model.getVirtualChannel("Virtual").setBinE(VirtualChannelModel.ENERGYBINVALUES[random.nextInt(VirtualChannelModel.ENERGYBINVALUES.length)]);
                        model.getVirtualChannel("Virtual").setBinE2D(VirtualChannelModel.SCATTERBINVALUES[random.nextInt(VirtualChannelModel.SCATTERBINVALUES.length)]);
                        model.getVirtualChannel("Virtual").setBinPSD(VirtualChannelModel.PSDBINVALUES[random.nextInt(VirtualChannelModel.PSDBINVALUES.length)]);
                        model.getVirtualChannel("Virtual").setBinPSD2D(VirtualChannelModel.SCATTERBINVALUES[random.nextInt(VirtualChannelModel.SCATTERBINVALUES.length)]);
                        model.getVirtualChannel("Virtual").setBinT(VirtualChannelModel.TIMEBINVALUES[random.nextInt(VirtualChannelModel.TIMEBINVALUES.length)]);
                        model.getVirtualChannel("Virtual").setBinTOF(VirtualChannelModel.TIMEBINVALUES[random.nextInt(VirtualChannelModel.TIMEBINVALUES.length)]);
                        // Each limit is drawn on its own in [0, 10000), so a minimum may come out
                        // above its maximum.
                        model.getVirtualChannel("Virtual").setTMin(random.nextDouble()*10000);
                        model.getVirtualChannel("Virtual").setTMax(random.nextDouble()*10000);
                        model.getVirtualChannel("Virtual").setTOFMin(random.nextDouble()*10000);
                        model.getVirtualChannel("Virtual").setTOFMax(random.nextDouble()*10000);
                        model.getVirtualChannel("Virtual").setCoarseGain(VirtualChannelModel.COARSEGAINVALUES[random.nextInt(VirtualChannelModel.COARSEGAINVALUES.length)]);
                        // Each calibration coefficient lies in [0, 100).
                        model.getVirtualChannel("Virtual").setCalibrationC0(random.nextDouble()*100);
                        model.getVirtualChannel("Virtual").setCalibrationC1(random.nextDouble()*100);
                        model.getVirtualChannel("Virtual").setCalibrationC2(random.nextDouble()*100);
                        model.getVirtualChannel("Virtual").setCalibrationUnit(VirtualChannelModel.ENERGYUNITVALUES[random.nextInt(VirtualChannelModel.ENERGYUNITVALUES.length)]);
                        // Stopping here keeps any later qualifying boards from adding members or
                        // overwriting settings.
                        break;
                    }
                }
            }
        }
        return model;
    }
}
