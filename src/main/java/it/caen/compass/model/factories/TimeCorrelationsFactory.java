/*
 * Builds a TimeCorrelationsModel with a random coincidence mode and window and a reference board
 * and channel picked from the given boards, encoded by marshallers built on that same list.
 */
package it.caen.compass.model.factories;

import it.caen.compass.controller.filters.ReferenceBoardMarshaller;
import it.caen.compass.controller.filters.ReferenceChannelMarshaller;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.TimeCorrelationsModel;
import it.caen.compass.model.filters.CoincidenceMode;

import java.security.SecureRandom;
import java.util.List;

public class TimeCorrelationsFactory {
    
    private final SecureRandom random = new SecureRandom();
    
    public TimeCorrelationsModel create(List<Board> boards) {
        
        TimeCorrelationsModel model = new TimeCorrelationsModel();
        // The product of two uniforms times 10000 lies in [0, 10000) and leans toward small
        // values.
        model.setCoincidenceWindow(random.nextDouble()*random.nextDouble()*10000.0);
        model.setCoincidenceMode(CoincidenceMode.values()[random.nextInt(CoincidenceMode.values().length)]);
        
        // Boards and the chosen board's channels must be non-empty or nextInt throws; the
        // reference channel always belongs to the reference board.
        Board board = boards.get(random.nextInt(boards.size()));
        Channel channel = board.getChannel( random.nextInt( board.getChannelCount() ) );
        
        ReferenceChannelMarshaller mc = new ReferenceChannelMarshaller(boards);
        ReferenceBoardMarshaller mb = new ReferenceBoardMarshaller(boards);
        
        model.setReferenceChannel( mc.marshall(channel) );
        model.setReferenceBoard( mb.marshall(board) );
        
        return model;
    }
    
}
