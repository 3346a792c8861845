/*
 * Builds a VirtualChannelsModel with random event-building settings and random virtual-channel
 * histogram and calibration settings. Binning, gain and unit values are picked only from the
 * model's own constant arrays. The eight event-building channel slots reference channels from the
 * given boards, so the list must be non-empty and each board must have at least one channel.
 */
package it.caen.compass.model.factories;

import it.caen.compass.controller.filters.ReferenceChannelMarshaller;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.VirtualChannelsModel;
import it.caen.compass.model.filters.EvtBldMode;

import java.security.SecureRandom;
import java.util.List;

public class VirtualChannelsFactory {
    
    private final SecureRandom random = new SecureRandom();
    
    public VirtualChannelsModel create(List<Board> boards) {
        
        VirtualChannelsModel model = new VirtualChannelsModel();
        
        model.setEvtBldMode( EvtBldMode.values()[random.nextInt(EvtBldMode.values().length)] );
        
        model.setEvtBldNCh( 2*(1+ random.nextInt(4)) ); // WARNING Only even values
        
        // All eight slots are filled whatever evtBldNCh is, each by an independent pick, so the
        // same channel can appear more than once.
        for ( int i = 0; i<8; i++) {
            Board board = boards.get(random.nextInt(boards.size()));
            Channel channel = board.getChannel( random.nextInt( board.getChannelCount() ) );

            ReferenceChannelMarshaller mc = new ReferenceChannelMarshaller(boards);
            
            model.setEvtBldChannels(i, mc.marshall(channel) );
        }
        
        // Majority ranges from 1 to the channel count just set, for example 1 to 6 when evtBldNCh
        // is 6.
        model.setEvtBldMajority( 1+random.nextInt(model.getEvtBldNCh()) );
        
        model.setEvtBldTimeWindow( random.nextDouble()*1000.0);
        
        model.setVirtualChannelEbin( VirtualChannelsModel.ENERGYBINVALUES[random.nextInt(VirtualChannelsModel.ENERGYBINVALUES.length)]);
        model.setVirtualChannelPSDbin( VirtualChannelsModel.PSDBINVALUES[random.nextInt(VirtualChannelsModel.PSDBINVALUES.length)]);
        // Time and time-of-flight bins share the TIMEBINVALUES table but are drawn separately.
        model.setVirtualChannelTbin( VirtualChannelsModel.TIMEBINVALUES[random.nextInt(VirtualChannelsModel.TIMEBINVALUES.length)]);
        model.setVirtualChannelTOFbin( VirtualChannelsModel.TIMEBINVALUES[random.nextInt(VirtualChannelsModel.TIMEBINVALUES.length)]);
        model.setVirtualChannelE2dbin( VirtualChannelsModel.SCATTERBINVALUES[random.nextInt(VirtualChannelsModel.SCATTERBINVALUES.length)]);
        model.setVirtualChannelPSD2dbin( VirtualChannelsModel.SCATTERBINVALUES[random.nextInt(VirtualChannelsModel.SCATTERBINVALUES.length)]);
        
        // Minimum and maximum limits are drawn independently in [0, 10000), so min need not be
        // below max.
        model.setVirtualChannelTmin( random.nextDouble()*10000.0);
        model.setVirtualChannelTmax( random.nextDouble()*10000.0);
        model.setVirtualChannelTOFmin( random.nextDouble()*10000.0);
        model.setVirtualChannelTOFmax( random.nextDouble()*10000.0);
        
        model.setVirtualChannelCoarseGain( VirtualChannelsModel.COARSEGAINVALUES[random.nextInt(VirtualChannelsModel.COARSEGAINVALUES.length)]);
        
        model.setVirtualChannelCalibrationC0( random.nextDouble()*100.0);
        model.setVirtualChannelCalibrationC1( random.nextDouble()*100.0);
        model.setVirtualChannelCalibrationC2( random.nextDouble()*100.0);
        model.setVirtualChannelCalibrationUnit( VirtualChannelsModel.ENERGYUNITVALUES[random.nextInt(VirtualChannelsModel.ENERGYUNITVALUES.length)]);
        
        return model;
    }
}
