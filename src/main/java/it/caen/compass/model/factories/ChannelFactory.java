/*
 * Builds Channel objects in two ways. create gives channel-level descriptors random values by
 * type, then sets a fixed group of software ids. create_ListImport returns a Channel with no
 * values set.
 */
package it.caen.compass.model.factories;

import it.caen.compass.model.Channel;
import it.caen.compass.model.EnergyUnit;
import it.caen.compass.model.parameters.ParameterDescriptor;
import it.caen.compass.model.parameters.ParameterLevel;

import java.util.List;
import java.util.UUID;

public class ChannelFactory {

    public Channel create(List<ParameterDescriptor> descriptors) {
        Channel channel = new Channel ();

        // Descriptors at any level other than CHANNEL are skipped. BOOLEAN gets a coin flip,
        // DOUBLE a value in [0, 1000), TEXT a random UUID string.
        descriptors.stream ().forEach (descriptor -> {
            if (descriptor.getLevel () != ParameterLevel.CHANNEL) {
                return;
            }
            switch (descriptor.getType ()) {
                case BOOLEAN:
                    channel.setValue (descriptor.getId (), Math.random () < 0.5);
                    break;
                case DOUBLE:
                    channel.setValue (descriptor.getId (), Math.random () * 1000.0);
                    break;
                case TEXT:
                    channel.setValue (descriptor.getId (), UUID.randomUUID ().toString ());
                    break;
            }
        });

        // These ids are set whatever the descriptors hold, and they replace any random value the
        // loop gave the same id. The label is random, the calibration terms are in [0, 1000) with
        // unit keV, and the three cut enables start off.
        channel.setValue ("SW_PARAMETER_CH_LABEL", UUID.randomUUID ().toString ());

        channel.setValue ("SW_PARAMETER_CH_ENERGYLOWCUT", 4);
        channel.setValue ("SW_PARAMETER_CH_ENERGYHIGHCUT", 12);
        channel.setValue ("SW_PARAMETER_CH_ENERGYCUTENABLE", false);

        channel.setValue ("SW_PARAMETER_CH_ENERGY_CALIBRATION_P0", Math.random () * 1000.0);
        channel.setValue ("SW_PARAMETER_CH_ENERGY_CALIBRATION_P1", Math.random () * 1000.0);
        channel.setValue ("SW_PARAMETER_CH_ENERGY_CALIBRATION_P2", Math.random () * 1000.0);
        channel.setValue ("SW_PARAMETER_CH_ENERGY_CALIBRATION_UDM", EnergyUnit.keV.toString ());

        channel.setValue ("SW_PARAMETER_CH_PSDLOWCUT", 0.2);
        channel.setValue ("SW_PARAMETER_CH_PSDHIGHCUT", 0.8);
        channel.setValue ("SW_PARAMETER_CH_PSDCUTENABLE", false);

        channel.setValue ("SW_PARAMETER_CH_TIMELOWCUT", 4);
        channel.setValue ("SW_PARAMETER_CH_TIMEHIGHCUT", 1);
        channel.setValue ("SW_PARAMETER_CH_TIMECUTENABLE", false);

        channel.setValue ("SW_PARAM_CH_SATURATION_REJECTION_ENABLE", false);
        channel.setValue ("SW_PARAM_CH_PUR_ENABLE", true);

        return channel;
    }

    /**
     * Ignores the descriptors and sets no values.
     */
    public Channel create_ListImport(List<ParameterDescriptor> descriptors) {
        Channel channel = new Channel ();
        return channel;
    }
}
