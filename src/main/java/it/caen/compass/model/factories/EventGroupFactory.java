/*
 * Builds an EventGroupModel from a configuration and randomly decides whether it gets one group
 * named "Group". When it does, that group is filled with random channels from a single board.
 * Randomness comes from the SecureRandom owned by each factory instance.
 */
package it.caen.compass.model.factories;

import it.caen.compass.model.Board;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.EventGroupModel;

import java.security.SecureRandom;

public class EventGroupFactory {

    private final SecureRandom random;

    public EventGroupFactory() {
        random = new SecureRandom();
    }

    public EventGroupModel create(Configuration config) {
        EventGroupModel model = new EventGroupModel(config);
        // On average, half the returned models have no groups at all.
        boolean createGroup = random.nextBoolean();
        if (createGroup) {
            model.addEventGroup("Group");
            if (!config.getBoardList().isEmpty()) {
                // Only the first active and connected board contributes members
                for (Board board : config.getBoardList()) {
                    if (board.isActive() && board.isConnected()) {
                        // nextInt(n) returns 0 to n-1, so a board with 4 channels gets 0 to 3
                        // members. A channel count of zero or less makes nextInt throw
                        // IllegalArgumentException.
                        int numMembers = random.nextInt(board.getChannelCount());
                        for (int i = 0; i < numMembers; i++) {
                            // Each channel index is drawn independently, so the same index can be
                            // drawn more than once.
                            model.getEventGroup("Group").addDPPChannel(board.getName(), random.nextInt(board.getChannelCount()));
                        }
                        break;
                    }
                }
            }
        }
        return model;
    }
}
